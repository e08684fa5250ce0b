/*
 * Keeps input as separately encrypted segments, each ended by a 0x1F separator: appendSegment
 * encrypts text with CipherUtils and adds it, trimLastSegment removes the latest segment, and
 * decryptSegments decrypts them all and joins the plain text.
 */
package com.brinevik.android.widget.keyboard.crypto;

public class DefaultSegmentCipher implements SegmentCipher{
    @Override
    public String getKey() {
        return CipherUtils.getKey();
    }

    @Override
    public String decryptSegments(String value, int segmentCnt, String key) {
        StringBuffer sb = new StringBuffer();
        // 各段以 0x1F 分隔
        String values[] = value.split("\u001f");
        // Any segment count other than segmentCnt yields an empty string.
        if (values.length == segmentCnt) {
            for (String item : values)
                sb.append(CipherUtils.decrypt(item, key));
        }
        return sb.toString();
    }

    @Override
    public String trimLastSegment(String value, String key) {
        String cnts[] = value.split("\u001f");
        if (cnts.length > 1) {
            // Drops the final separator, then cuts just after the previous one, so "A<1F>B<1F>"
            // becomes "A<1F>"; a value with one segment or none gives an empty string.
            value = value.substring(0, value.length() - 1);
            return value.substring(0, value.lastIndexOf(31) + 1);
        } else {
            return "";
        }
    }

    @Override
    public String appendSegment(String value, String prefix, String key) {
        try {
            return value + CipherUtils.encrypt(prefix, key) + "\u001f";
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }
}
