package com.dralero.device.bluetooth;

import com.dralero.device.CommService;
import com.dralero.financial.FinancialBase;

/**
 * T5 session on top of the Bluetooth link: a handshake that also serves as liveness check, and
 * the disconnect.
 */
public class Bluetooth extends FinancialBase {

    /** Handshake instruction; the T5 echoes it with its status. */
    public static final byte[] CMD_HELLO = {0x37, 0x00};

    /** True when the link is up and the T5 answers the handshake within 2 s. */
    public boolean ConnectT5Device() {
        if (!CommService.getInstance().isConnect()) {
            return false;
        }
        byte[] rsp = new byte[256];
        // Any answer echoing CMD_HELLO, even an empty one, counts; the status in rsp is not
        // examined.
        return SendRecv(0, (byte) 0x02, (byte) 0x03, CMD_HELLO, CMD_HELLO.length, rsp, 2) >= 2;
    }

    /** Closes the link; true when it was up. */
    public boolean CancelConnect() {
        // Read before closing, since closeDevice sets the state to idle.
        boolean was = CommService.getInstance().isConnect();
        CommService.getInstance().closeDevice();
        return was;
    }
}
