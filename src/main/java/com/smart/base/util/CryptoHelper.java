/*
 * Provides DES encryption of bytes and strings with a key taken from a string, hex formatting of
 * byte arrays, and hashing of file contents. A constructor builds one encrypt Cipher and one
 * decrypt Cipher from the same key, and encryptString chains encrypt with toHex. toHex and
 * fileDigest are static and need no instance.
 */
package com.smart.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密辅助工具类
 */
public class CryptoHelper {
    /**
     * Used by the no-argument constructor; its bytes go through toDesKey like any other key
     * string.
     */
    private static String defaultKey = "YOUR_DES_KEY";

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    /**
     * 将byte数组转换为表示16进制值的字符串， 如：byte[]{8,18}转换为：0812
     *
     * @param arrB
     *            需要转换的byte数组
     * @return 转换后的字符串
     * @throws Exception
     *             本方法不处理任何异常，所有异常全部抛出
     */
    public static String toHex(byte[] arrB) throws Exception {
        // A null array throws NullPointerException. Example: byte -1 becomes 255 after adding 256
        // and is written "ff"; byte 10 is under 16, so it gets a leading 0 and becomes "0a".
        int iLen = arrB.length;
        // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];
            // 把负数转换为正数
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            // 小于0F的数需要在前面补0
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    // 取前8个字节作为DES密钥，不足补0
    private Key toDesKey(byte[] buffer) throws Exception {
        // Keys longer than 8 bytes are cut to their first 8, and shorter ones are padded with zero
        // bytes. For example, a 3-byte key fills b[0..2] and leaves b[3..7] at 0.
        byte[] b = new byte[8];
        for (int i = 0; i < buffer.length && i < b.length; i++) {
            b[i] = buffer[i];
        }
        return new SecretKeySpec(b, "DES");
    }

    public CryptoHelper() throws Exception {
        this(defaultKey);
    }

    /**
     * 加密方法
     *
     * @param data
     *            需要加密的明文数据
     * @return 返回加密后的数据
     * @throws Exception
     *             本方法抛出所有异常
     */
    public byte[] encrypt(byte[] data) throws Exception {
        return encryptCipher.doFinal(data);
    }

    public CryptoHelper(String strKey) throws Exception {
        // Registers the provider that supplies MD5 before the ciphers are built; addProvider
        // returns -1 without error if that provider is already installed.
        Security.addProvider(MessageDigest.getInstance("MD5").getProvider());
        Key key = toDesKey(strKey.getBytes());
        // Both ciphers share one key, so decryptCipher reverses what encryptCipher produces.
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    /**
     * String.getBytes uses the platform default charset, so the same text can encrypt differently
     * where that charset differs.
     */
    public String encryptString(String str) throws Exception {
        // 根据密钥加密，再转换为16进制的字符串
        return toHex(encrypt(str.getBytes()));
    }

    /**
     * 计算文件散列值
     */
    public static String fileDigest(File file, String algorithm) {
        // Returns the digest as lower-case hex. It returns "" when the file is missing, the
        // algorithm is unknown, reading fails or memory runs out, and the cause is only printed.
        MessageDigest md = null;
        FileInputStream fs = null;
        DigestInputStream dis = null;
        try {
            md = MessageDigest.getInstance(algorithm);
            fs = new FileInputStream(file);
            dis = new DigestInputStream(fs, md);

            byte[] buffer = new byte[1024];
            // The loop body is empty because reading through DigestInputStream feeds every byte to
            // md; read returns -1 at end of file, which ends the loop.
            while (dis.read(buffer) > 0)
                ;

            byte[] digest = dis.getMessageDigest().digest();

            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives 0..255 instead of a negative int. Values under 0x10 get a leading
                // 0, so each byte takes two characters.
                int i = b & 0xFF;
                if (i < 0x10)
                    sb.append('0');
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure while closing dis still lets fs
            // be closed.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

}
