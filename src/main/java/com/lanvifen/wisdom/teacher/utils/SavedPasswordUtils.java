/*
 * Stores a password as its MD5 hex, an underscore and the plain length. It later maps input that
 * equals the first length characters of that hash back to the full hash.
 */
package com.lanvifen.wisdom.teacher.utils;

import android.widget.EditText;

public class SavedPasswordUtils {

    /**
     * 保存密码为 md5(pwd)_length 后缀形式, length 为原密码长度.
     */
    public static void savePasswordHash(String key, String password) {
        // A 6-character password, for example, is saved as "<md5 hex>_6".
        String toSave = Md5Utils.md5(password) + "_" + password.length();
        SpUtils.putString(key, toSave);
    }

    /**
     * Returns the saved hash when the input equals its leading part, otherwise the input.
     */
    public static String restoreFullAccount(EditText editText, String key) {
        String etCode = StringUtils.getText(editText);
        String sharedCode = SpUtils.getString(key, "");
        if (StringUtils.isEmpty(sharedCode))
            return etCode;
        // 优先判断输入是否是 保存的 md5 前 count 位内容
        String[] split = sharedCode.split("_");
        if (split.length == 2) {
            int count;
            try {
                count = Integer.parseInt(split[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A length that is not a number falls back to 6.
                count = 6;
            }
            String sharedCodeMd5 = split[0];
            // With count 6, lastCode is the first 6 characters of the hash; a count above 32 is
            // cut to the hash length.
            String lastCode = sharedCodeMd5.substring(0, Math.min(count, sharedCodeMd5.length()));
            if (etCode.equals(lastCode)) {
                return sharedCodeMd5;
            }
        }
        return etCode;
    }
}
