/*
 * Pairs a download URL with a checksum string; getMD5 turns a null checksum into an empty string,
 * while getUrl returns null when unset.
 */
package com.lanvifen.wisdom.teacher.entity;

/**
 * 课件包更新实体
 */

public class WebPackageEntity {

    private String MD5;
    private String url;

    public String getMD5() {
        return MD5 == null ? "" : MD5;
    }

    public String getUrl() {
        return url;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
