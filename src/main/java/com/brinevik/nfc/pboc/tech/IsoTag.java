/*
 * Wraps an Android IsoDep card link: transceive connects on first use and then sends one APDU, and
 * close disconnects only when a connection is open.
 */
package com.brinevik.nfc.pboc.tech;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public class IsoTag {

    private IsoDep isoDep;

    public IsoTag(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    public byte[] transceive(byte[] APDUBytes) throws IOException {
        if (!isoDep.isConnected()) {
            isoDep.connect();
        }
        return isoDep.transceive(APDUBytes);
    }

    public void close() throws IOException {
        if (isoDep.isConnected()) {
            isoDep.close();
        }
    }

}
