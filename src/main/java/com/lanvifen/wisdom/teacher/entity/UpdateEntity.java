/*
 * Describes an available update: a version code, a download URL, a checksum string, a latest
 * version label, content text and an extra parameter map. The getters for content and MD5 turn
 * null into an empty string, while url and latestversion are returned as stored and may be null.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.io.Serializable;
import java.util.Map;

public class UpdateEntity implements Serializable {

    private int versionCode;
    private String url;
    private String MD5;
    private String latestversion;
    private String content;
    /**
     * This map is a field of a Serializable class, so the map placed here must itself be
     * serializable, or writing the entity throws NotSerializableException.
     */
    private Map<String, String> update_param;

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getLatestversion() {
        return latestversion;
    }

    public String getMD5() {
        return MD5 == null ? "" : MD5;
    }

    public Map<String, String> getUpdateParam() {
        return update_param;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLatestversion(String latestversion) {
        this.latestversion = latestversion;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public void setUpdateParam(Map<String, String> update_param) {
        this.update_param = update_param;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
