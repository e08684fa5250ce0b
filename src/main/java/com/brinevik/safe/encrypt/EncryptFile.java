/*
 * Encrypts and decrypts files with a keyed byte permutation followed by a nibble swap between
 * paired bytes. cipherFile builds a 256-entry table from the key plus the unused byte values,
 * along with its inverse, then pfCipher transforms each 1024-byte chunk in place. Without a
 * supplied key, encryption writes a fresh 192-byte key of distinct random bytes at the head of the
 * output, and decryption reads it back from the head of the input. Applying the transform twice
 * restores the input, so both directions share one routine.
 */
package com.brinevik.safe.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class EncryptFile {

    /**
     * Shared source for genRadom, used for the 192-byte file key and for caller-requested random
     * bytes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void encryptFile(String sourcePath, String outPath) {
        encryptFile(sourcePath, outPath, null);
    }

    /**
     * With an explicit key, no key header is written, so the output can only be decrypted by
     * passing the same key.
     */
    public static void encryptFile(String sourcePath, String outPath, byte[] key) {
        try {
            FileInputStream fin = new FileInputStream(sourcePath);
            File out = new File(outPath);
            // Missing parent directories are created, and the FileOutputStream truncates any
            // existing output.
            if (!out.exists()) {
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                out.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(out);
            if (key == null) {
                key = getKey(fin, fout, true);
            }
            cipherFile(fin, fout, key);
            fin.close();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            new File(outPath).delete();
            throw new RuntimeException(e);
        }
    }

    public static void decryptFile(String sourcePath, String outPath) {
        decryptFile(sourcePath, outPath, null);
    }

    /**
     * A null key here reads the first 192 bytes of the source as the key; the rest goes through
     * the same self-inverting cipher.
     */
    public static void decryptFile(String sourcePath, String outPath, byte[] key) {
        try {
            FileInputStream fin = new FileInputStream(sourcePath);
            File out = new File(outPath);
            if (!out.exists()) {
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                out.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(out);
            if (key == null) {
                key = getKey(fin, fout, false);
            }
            cipherFile(fin, fout, key);
            fin.close();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            new File(outPath).delete();
            throw new RuntimeException(e);
        }
    }

    private static void cipherFile(FileInputStream fin, FileOutputStream fout, byte[] key) throws IOException {
        try {
            byte[] table = new byte[256];// 密码表(keys)
            byte[] table_r = new byte[256];// 反密码表
            int[] buf = new int[256];// 格式化

            // buf marks which byte values are still free, and a used value is set to -1.
            for (int index = 0; index < 256; index++) {
                buf[index] = index;
            }
            // Key bytes fill the front of table, and table_r maps each value back to its position.
            // A repeated byte throws IllegalArgumentException, so a key holds at most 256 bytes.
            // For example, key {0x05,0x02} gives table 05,02,00,01,03,04,06 and onward.
            for (int index = 0; index < key.length; index++) {
                if (buf[(key[index] >= 0 ? key[index] : key[index] + 256)] < 0) {
                    throw new IllegalArgumentException("密钥含有重复字节");
                }
                table[index] = key[index];
                table_r[(table[index] >= 0 ? table[index] : table[index] + 256)] = (byte) index;
                buf[(key[index] >= 0 ? key[index] : key[index] + 256)] = -1;
            }
            int x = 0;
            // Remaining slots take the unused values in ascending order, so table becomes a
            // permutation of 0..255 with table_r as its inverse.
            for (int index = key.length; index < table.length; index++) {
                while (buf[x] < 0) {
                    x++;
                }
                table[index] = (byte) buf[x];
                table_r[(table[index] >= 0 ? table[index] : table[index] + 256)] = (byte) index;
                buf[x] = -1;
                x++;
            }
            byte[] tbuf = new byte[1024];
            int len = 0;
            // Chunks are processed independently, so bytes are only paired within one read.
            while ((len = fin.read(tbuf, 0, 1024)) != -1) {
                pfCipher(table, table_r, tbuf, len);
                fout.write(tbuf, 0, len);
            }
            fout.close();
            fin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Encryption writes the new key before any ciphertext; decryption consumes the same 192 bytes
     * so that reading resumes at the ciphertext. A source under 192 bytes is rejected.
     */
    private static byte[] getKey(FileInputStream fin, FileOutputStream fout, boolean cipher) throws IOException {
        byte[] buf = null;
        if (cipher) {
            buf = genRadom(192, false);
            fout.write(buf, 0, buf.length);
        } else {
            buf = new byte[192];
            if (fin.read(buf) != buf.length) {
                throw new IOException("待解密文件不合法");
            }
        }
        return buf;
    }

    /**
     * Maps each byte pair to its table positions, swaps nibbles between the two positions, and
     * maps back through table.
     */
    private static void pfCipher(byte[] table, byte[] table_r, byte[] buf, int len) {
        int n1, n2, n1_imod, n1_rest, n2_imod, n2_rest;
        // Pairs are (0,1), (2,3) and so on, and an odd final byte is left unchanged.
        for (int i = 0; i < len - 1; i += 2) {
            n1 = (int) table_r[(int) (buf[i] >= 0 ? buf[i] : buf[i] + 256)];
            n2 = (int) table_r[(int) (buf[i + 1] >= 0 ? buf[i + 1] : buf[i + 1] + 256)];
            n1 = (n1 >= 0 ? n1 : n1 + 256);
            n2 = (n2 >= 0 ? n2 : n2 + 256);
            n1_imod = n1 / 16;
            n1_rest = n1 % 16;
            n2_imod = n2 / 16;
            n2_rest = n2 % 16;
            // Positions 0x12 and 0x15 share a high nibble, so their low nibbles swap, giving 0x15
            // and 0x12.
            if (n1_imod == n2_imod) {
                n1 = n1_imod * 16 + n2_rest;
                n2 = n1_imod * 16 + n1_rest;
            } else if (n1_rest == n2_rest) {
                n1 = n2_imod * 16 + n1_rest;
                n2 = n1_imod * 16 + n1_rest;
            } else {
                n1 = n1_imod * 16 + n2_rest;
                n2 = n2_imod * 16 + n1_rest;
            }
            buf[i] = table[n1];
            buf[i + 1] = table[n2];
        }
    }

    /**
     * 产生size个随机数，mcs为false时各不相同
     *
     * @param size
     *            生成大小
     * @param mcs
     *            使用算法
     * @return
     */
    public static byte[] genRadom(int size, boolean mcs) {
        byte[] buf = new byte[size];
        if (mcs) {
            for (int i = 0; i < size; i++) {
                buf[i] = (byte) RANDOM.nextInt(256);
            }
        } else {
            // A position is redrawn whenever it matches an earlier byte, with i-- cancelling the
            // loop's increment; this only finishes for size up to 256.
            for (int i = 0; i < buf.length; i++) {
                buf[i] = (byte) RANDOM.nextInt(256);
                for (int j = 0; j < i; j++) {
                    if (buf[j] == buf[i]) {
                        i--;
                        break;
                    }
                }
            }
        }
        return buf;
    }
}
