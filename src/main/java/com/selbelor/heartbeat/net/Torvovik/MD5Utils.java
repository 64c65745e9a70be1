/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters.
 */
package com.selbelor.heartbeat.net.Torvovik;

import java.security.MessageDigest;

public class MD5Utils {


    /**
     * 16进制下数字到字符的映射数组
     */
    private final static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * 计算字符串的 MD5，出错时返回原字符串
     *
     * @return String 小写十六进制的 MD5
     */
    public static String MD5(String str) {
        if (str == null) return "";
        // Bytes come from the platform default charset; a null input has already returned an empty
        // string.
        byte[] bInput = str.getBytes();
        String s = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bInput);
            byte[] md = digest.digest();
            int j = md.length;
            char chars[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The byte is sign-extended to int, so the mask keeps only the high nibble. For
                // example, 0xAB (-85) gives 0xA and then 0xB, written as "ab".
                chars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                chars[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(chars);
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            s = str;
        }
        return s;
    }
}
