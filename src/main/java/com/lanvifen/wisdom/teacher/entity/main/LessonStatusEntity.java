/*
 * Plain data holder for a lesson status record, with one getter and one setter per field and no
 * logic or checks between them. Eight of its eleven fields are ints and three are strings. Values
 * are stored exactly as set, so any range or meaning comes from the code that fills them.
 */
package com.lanvifen.wisdom.teacher.entity.main;

public class LessonStatusEntity {

    /**
     * Int fields start at 0 and string fields at null until set, so a 0 read back cannot be told
     * apart from a value that was never filled.
     */
    private int bagid;
    private int lockscreen;
    private String client_os;
    private int tea_status;
    private String client_version;
    /**
     * Stored as given; HttpRequester sends its own deviceToken header from DeviceUtils rather than
     * reading this field.
     */
    private String deviceToken;
    private int is_wisepc;
    private int classid;
    private int classbagid;
    private int isonclass;
    private int rid;

    public int getBagid() {
        return bagid;
    }

    public int getClassbagid() {
        return classbagid;
    }

    public int getClassid() {
        return classid;
    }

    public String getClient_os() {
        return client_os;
    }

    public String getClient_version() {
        return client_version;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getIs_wisepc() {
        return is_wisepc;
    }

    public int getIsonclass() {
        return isonclass;
    }

    public int getLockscreen() {
        return lockscreen;
    }

    public int getRid() {
        return rid;
    }

    public int getTea_status() {
        return tea_status;
    }

    public void setBagid(int bagid) {
        this.bagid = bagid;
    }

    public void setClassbagid(int classbagid) {
        this.classbagid = classbagid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public void setClient_os(String client_os) {
        this.client_os = client_os;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setIs_wisepc(int is_wisepc) {
        this.is_wisepc = is_wisepc;
    }

    public void setIsonclass(int isonclass) {
        this.isonclass = isonclass;
    }

    public void setLockscreen(int lockscreen) {
        this.lockscreen = lockscreen;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setTea_status(int tea_status) {
        this.tea_status = tea_status;
    }
}
