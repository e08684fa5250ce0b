/*
 * Names the BER tag values used when reading smart-card responses, and each constant holds the raw
 * tag bytes so that parsed tags can be matched against it. One-byte tags are byte constants.
 * Two-byte tags are short constants with the first tag byte in the high half. The sections follow
 * the tags' leading bits: ISO 7816-4 templates, common card data elements, and private-class tags
 * that start with 0xDF.
 */
package com.brinevik.nfc.pboc.tech.ber;

/**
 * Declares only static constants, so it holds no state and needs no instance.
 */
public final class TagDict {

    // ~ ISO7816-4 tags
    // -----------------------------------------------------------------------------------------------------
    public final static byte TAG_61 = 0x61;
    /**
     * 0x6F, like 0x61 above it, has bit 0x20 set, so BerT.hasChild returns true for it. Its low
     * five bits, 0x0F, are below 0x1F, so BerT.read takes it as one byte.
     */
    public final static byte TAG_6F = 0x6F;
    /**
     * 0x70 through 0x73 share the 0x60 leading bits of the templates above and differ only in the
     * tag number, 0x10 to 0x13.
     */
    public final static byte TAG_70 = 0x70;
    public final static byte TAG_71 = 0x71;
    public final static byte TAG_72 = 0x72;
    public final static byte TAG_73 = 0x73;

    // ~ Common credit card tags
    // -----------------------------------------------------------------------------------------------
    public final static byte TAG_A5 = (byte) 0xA5;
    /**
     * From 0x42 to 0x5A the first two bits are 01 and bit 0x20 is clear, so these are primitive
     * application-class tags and hasChild is false for them, unlike 0xA5 just above. For example,
     * 0x5A & 0x20 is 0.
     */
    public final static byte TAG_42 = 0x42;
    public final static byte TAG_4F = 0x4F;
    public final static byte TAG_50 = 0x50;
    public final static byte TAG_57 = 0x57;
    public final static byte TAG_5A = 0x5A;
    /**
     * Values above 0x7F need the (byte) cast and are negative in Java. So (byte) 0x80 is -128, and
     * a parsed byte equals this constant but not the int literal 0x80.
     */
    public final static byte TAG_80 = (byte) 0x80;
    public final static byte TAG_82 = (byte) 0x82;
    public final static byte TAG_83 = (byte) 0x83;
    public final static byte TAG_84 = (byte) 0x84;
    public final static byte TAG_87 = (byte) 0x87;
    public final static byte TAG_88 = (byte) 0x88;
    public final static byte TAG_8A = (byte) 0x8A;
    public final static byte TAG_8C = (byte) 0x8C;
    public final static byte TAG_8D = (byte) 0x8D;
    public final static byte TAG_8E = (byte) 0x8E;
    public final static byte TAG_8F = (byte) 0x8F;
    /**
     * Tags 0x80 to 0x9D have leading bits 10, the context-specific class, with 0x20 clear, so all
     * of them are primitive. Their low five bits stay below 0x1F; for example, 0x9D & 0x1F is
     * 0x1D, so each one reads as a single byte.
     */
    public final static byte TAG_90 = (byte) 0x90;
    public final static byte TAG_91 = (byte) 0x91;
    public final static byte TAG_92 = (byte) 0x92;
    public final static byte TAG_93 = (byte) 0x93;
    public final static byte TAG_94 = (byte) 0x94;
    public final static byte TAG_95 = (byte) 0x95;
    public final static byte TAG_97 = (byte) 0x97;
    public final static byte TAG_98 = (byte) 0x98;
    public final static byte TAG_99 = (byte) 0x99;
    public final static byte TAG_9A = (byte) 0x9A;
    public final static byte TAG_9B = (byte) 0x9B;
    public final static byte TAG_9C = (byte) 0x9C;
    public final static byte TAG_9D = (byte) 0x9D;
    /**
     * A first byte of 0x5F has low five bits 0x1F, so BerT.read takes a second byte. Because 0x20
     * has bit 8 clear, the tag ends there at two bytes.
     */
    public final static short TAG_5F20 = (short) 0x5F20;
    public final static short TAG_5F24 = (short) 0x5F24;
    public final static short TAG_5F25 = (short) 0x5F25;
    public final static short TAG_5F28 = (short) 0x5F28;
    public final static short TAG_5F2A = (short) 0x5F2A;
    public final static short TAG_5F2D = (short) 0x5F2D;
    public final static short TAG_5F30 = (short) 0x5F30;
    public final static short TAG_5F34 = (short) 0x5F34;
    public final static short TAG_5F36 = (short) 0x5F36;
    public final static short TAG_5F50 = (short) 0x5F50;
    public final static short TAG_5F53 = (short) 0x5F53;
    public final static short TAG_5F54 = (short) 0x5F54;
    public final static short TAG_5F55 = (short) 0x5F55;
    public final static short TAG_5F56 = (short) 0x5F56;
    public final static short TAG_5F57 = (short) 0x5F57;
    /**
     * 0x9F & 0x1F is also 0x1F, so these tags read as two bytes. The (short) cast makes any value
     * with the top bit set negative; for example, 0x9F02 becomes -24830.
     */
    public final static short TAG_9F02 = (short) 0x9F02;
    public final static short TAG_9F03 = (short) 0x9F03;
    public final static short TAG_9F05 = (short) 0x9F05;
    public final static short TAG_9F06 = (short) 0x9F06;
    public final static short TAG_9F07 = (short) 0x9F07;
    public final static short TAG_9F08 = (short) 0x9F08;
    public final static short TAG_9F09 = (short) 0x9F09;
    public final static short TAG_9F0B = (short) 0x9F0B;
    public final static short TAG_9F0C = (short) 0x9F0C;
    public final static short TAG_9F0D = (short) 0x9F0D;
    public final static short TAG_9F0E = (short) 0x9F0E;
    public final static short TAG_9F0F = (short) 0x9F0F;
    public final static short TAG_9F10 = (short) 0x9F10;
    public final static short TAG_9F11 = (short) 0x9F11;
    public final static short TAG_9F12 = (short) 0x9F12;
    public final static short TAG_9F13 = (short) 0x9F13;
    public final static short TAG_9F14 = (short) 0x9F14;
    public final static short TAG_9F15 = (short) 0x9F15;
    public final static short TAG_9F16 = (short) 0x9F16;
    public final static short TAG_9F1A = (short) 0x9F1A;
    public final static short TAG_9F1B = (short) 0x9F1B;
    public final static short TAG_9F1C = (short) 0x9F1C;
    public final static short TAG_9F1E = (short) 0x9F1E;
    public final static short TAG_9F1F = (short) 0x9F1F;
    public final static short TAG_9F21 = (short) 0x9F21;
    public final static short TAG_9F22 = (short) 0x9F22;
    public final static short TAG_9F23 = (short) 0x9F23;
    public final static short TAG_9F26 = (short) 0x9F26;
    public final static short TAG_9F27 = (short) 0x9F27;
    public final static short TAG_9F32 = (short) 0x9F32;
    public final static short TAG_9F33 = (short) 0x9F33;
    public final static short TAG_9F34 = (short) 0x9F34;
    public final static short TAG_9F35 = (short) 0x9F35;
    public final static short TAG_9F36 = (short) 0x9F36;
    public final static short TAG_9F37 = (short) 0x9F37;
    public final static short TAG_9F38 = (short) 0x9F38;
    public final static short TAG_9F39 = (short) 0x9F39;
    public final static short TAG_9F3C = (short) 0x9F3C;
    public final static short TAG_9F3D = (short) 0x9F3D;
    public final static short TAG_9F41 = (short) 0x9F41;
    public final static short TAG_9F42 = (short) 0x9F42;
    public final static short TAG_9F44 = (short) 0x9F44;
    public final static short TAG_9F46 = (short) 0x9F46;
    public final static short TAG_9F47 = (short) 0x9F47;
    public final static short TAG_9F48 = (short) 0x9F48;
    public final static short TAG_9F49 = (short) 0x9F49;
    public final static short TAG_9F4A = (short) 0x9F4A;
    public final static short TAG_9F4B = (short) 0x9F4B;
    public final static short TAG_9F4D = (short) 0x9F4D;
    public final static short TAG_9F4E = (short) 0x9F4E;
    public final static short TAG_9F4F = (short) 0x9F4F;
    public final static short TAG_9F51 = (short) 0x9F51;
    public final static short TAG_9F52 = (short) 0x9F52;
    public final static short TAG_9F53 = (short) 0x9F53;
    public final static short TAG_9F54 = (short) 0x9F54;
    public final static short TAG_9F56 = (short) 0x9F56;
    public final static short TAG_9F57 = (short) 0x9F57;
    public final static short TAG_9F58 = (short) 0x9F58;
    public final static short TAG_9F59 = (short) 0x9F59;
    public final static short TAG_9F5C = (short) 0x9F5C;
    public final static short TAG_9F5D = (short) 0x9F5D;
    public final static short TAG_9F61 = (short) 0x9F61;
    public final static short TAG_9F62 = (short) 0x9F62;
    public final static short TAG_9F63 = (short) 0x9F63;
    public final static short TAG_9F66 = (short) 0x9F66;
    public final static short TAG_9F6C = (short) 0x9F6C;
    public final static short TAG_9F6D = (short) 0x9F6D;
    public final static short TAG_9F72 = (short) 0x9F72;
    public final static short TAG_9F73 = (short) 0x9F73;
    public final static short TAG_9F74 = (short) 0x9F74;
    public final static short TAG_9F75 = (short) 0x9F75;
    public final static short TAG_9F76 = (short) 0x9F76;
    public final static short TAG_9F77 = (short) 0x9F77;
    public final static short TAG_9F78 = (short) 0x9F78;
    public final static short TAG_9F79 = (short) 0x9F79;
    /**
     * 0xBF has bit 0x20 set, so this is the only two-byte tag here for which hasChild returns
     * true.
     */
    public final static short TAG_BF0C = (short) 0xBF0C;

    // ~ Common credit card proprietary tags
    // -----------------------------------------------------------------------------------
    public final static short TAG_DF31 = (short) 0xDF31;
    /**
     * For these private-class tags, 0xDF has leading bits 11, low five bits 0x1F and bit 0x20
     * clear, so each one is a primitive two-byte tag.
     */
    public final static short TAG_DF4D = (short) 0xDF4D;
    public final static short TAG_DF4F = (short) 0xDF4F;
    public final static short TAG_DF60 = (short) 0xDF60;
    public final static short TAG_DF61 = (short) 0xDF61;
    public final static short TAG_DF62 = (short) 0xDF62;
    public final static short TAG_DF63 = (short) 0xDF63;
    public final static short TAG_DF69 = (short) 0xDF69;
    /**
     * The second bytes here, 0x31 up to 0x79, all stay below 0x80. A second byte with bit 8 set
     * would make BerT.read go on to a third byte.
     */
    public final static short TAG_DF71 = (short) 0xDF71;
    public final static short TAG_DF72 = (short) 0xDF72;
    public final static short TAG_DF76 = (short) 0xDF76;
    public final static short TAG_DF77 = (short) 0xDF77;
    public final static short TAG_DF78 = (short) 0xDF78;
    public final static short TAG_DF79 = (short) 0xDF79;
}
