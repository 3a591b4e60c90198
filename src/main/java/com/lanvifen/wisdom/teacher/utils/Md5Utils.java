/*
 * Computes MD5 digests as lowercase hex, either from a string or by streaming a file. It also
 * checks whether a string has the 32-character length of such a digest, alone or before an
 * underscore. md5 formats its bytes inline, while md5OfFile uses toHex.
 */
package com.lanvifen.wisdom.teacher.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * MD5加密算法
     */
    public static String md5(String str) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text gives the same digest
            // only under the same charset.
            byte[] bs = digest.digest(str.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : bs) {
                // Masking with 0xff makes the byte unsigned: byte -1 becomes 255 and prints as
                // "ff" instead of a sign-extended value.
                int i = b & 0xff;
                String hexString = Integer.toHexString(i);

                // Byte 10 prints as "a"; padding turns it into "0a", so every byte gives two
                // characters and the result has 32.
                if (hexString.length() == 1) {
                    //补0
                    sb.append("0");
                }

                sb.append(hexString);
            }

            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    //判断-后s[0].length是否为32位
    public static boolean isMd5Format(String str) {
        boolean result = false;
        // With an underscore, only the part before the first one is measured: a 32-character head
        // followed by "_6", as savePasswordHash writes, passes.
        if (str.contains("_")) {//处理md5 下划线来确定是不是仅密码形式
            String[] s = str.split("_");
            if (s[0].length() == 32) {
                result = true;
            }
        } else {
            if (str.length() == 32) {
                result = true;
            }
        }
        return result;
    }

    /**
     * MD5算法获取文件散列值
     **/
    public static String md5OfFile(File file) {
        // Directories and missing paths give null.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // read fills up to 1024 bytes, and only len of them enter the digest, so a short last
            // chunk adds no stale bytes.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return toHex(digest.digest());
    }

    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            int i = 0;
            while (i < bytes.length) {
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() < 2) {
                    ret.append(0);
                }
                ret.append(hex);
                i++;
            }
        } else {
            // A null or empty array yields null, not an empty string.
            return null;
        }
        return ret.toString();
    }
}
