/*
 * Holds one course record with its package download details and its download time and state for a
 * user. equals and hashCode use only the numeric id, so records with the same id count as
 * duplicates in sets and maps whatever their other fields hold. refreshPkgInfo copies the package
 * fields from another record and marks this one ready. refreshDownTime stamps the download time,
 * its year-month text and the current user's uid together. Readiness and in-use are stored as the
 * string "y" and the int 1, and are read through isPkgReady and isStarted.
 */
package com.lanvifen.wisdom.teacher.greendao.entity;

import com.lanvifen.wisdom.teacher.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CourseEntity {

    /**
     * Values for downState. Nothing in this class checks that downState holds one of them.
     */
    public static final int DOWN_STATE_DEFAULT = 0;//默认

    public static final int DOWN_STATE_LOADING = 1;//安装包下载中

    public static final int DOWN_STATE_FINISHED = 2;//安装包下载完成

    public static final int DOWN_STATE_UPDATEABLE = 3;//安装包可更新

    /**
     * The only field used by equals and hashCode.
     */
    private long id;

    private String name;

    private String creTime;

    private String rewriteTime;
    private int isUsed;
    /**
     * 是否准备就绪
     */
    private String is_ready;
    private String secId;
    private int number;
    private String time;
    private String pkgSize;
    private String pkgUrl;
    private String pkgMd5;
    /**
     * 是否正在使用 0:不在 1:正在
     */
    private int is_using;
    /*
    下载时间
     */
    private long downTime;
    /*
    下载格式化时间
     */
    private String formatDownTime;
    /*
    章节信息
     */
    private String sectionInfo;
    /*
   用户uid
    */
    private String uid;
    /*
    下载状态,已下载、未下载、下载中
     */
    private int downState;
    /*
    下载进度
     */
    private int downProgress;

    /**
     * Formats a millisecond timestamp in the default locale and time zone as a four-digit year, a
     * dash and a two-digit month, dropping day and time.
     */
    private String getFormatTime(long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

        Date date = new Date(time);
        return df.format(date);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a CourseEntity.
        if (object == null || CourseEntity.class != object.getClass()) {
            return false;
        }

        CourseEntity other = (CourseEntity) object;
        return this.id == other.id;

    }

    public String getCreTime() {
        return creTime;
    }

    public int getDownProgress() {
        return downProgress;
    }

    public int getDownState() {
        return downState;
    }

    public long getDownTime() {
        return downTime;
    }

    public String getFormatDownTime() {
        return formatDownTime;
    }

    public long getId() {
        return id;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public String getIs_ready() {
        return is_ready;
    }

    public int getIs_using() {
        return is_using;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getPkgMd5() {
        // A null md5 comes back as an empty string, so refreshPkgInfo copies "" rather than null
        // from a source that has none.
        return pkgMd5 == null ? "" : pkgMd5;
    }

    public String getPkgSize() {
        return pkgSize;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public String getRewriteTime() {
        return rewriteTime;
    }

    public String getSecId() {
        return secId;
    }

    public String getSectionInfo() {
        return sectionInfo;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example, id 1
        // gives 1, and id 1L << 32 also gives 1.
        return (int) (this.id ^ (this.id >>> 32));
    }

    public boolean isPkgReady() {
        // Only the exact text "y" counts as ready. Null or any other value, "Y" included, means
        // not ready.
        return "y".equals(is_ready);
    }

    public boolean isStarted() {
        // True only when is_using is 1. setIsStarted writes 1 or 0.
        return is_using == 1;
    }

    /**
     * Sets the raw time and its year-month text from the same value. The uid comes from
     * preferences and defaults to an empty string.
     */
    public void refreshDownTime(long start) {
        setDownTime(start);
        setFormatDownTime(getFormatTime(start));
        setUid(SpUtils.getString("sp_user_uid", ""));
    }

    public void refreshPkgInfo(CourseEntity entity) {
        // A null source leaves this record unchanged.
        if (entity == null) {
            return;
        }
        // Marks the record ready even when the copied URL, size or md5 are empty.
        is_ready = "y";
        pkgMd5 = entity.getPkgMd5();
        pkgUrl = entity.getPkgUrl();
        pkgSize = entity.getPkgSize();
    }

    public void setCreTime(String creTime) {
        this.creTime = creTime;
    }

    public void setDownProgress(int downProgress) {
        this.downProgress = downProgress;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public void setFormatDownTime(String formatDownTime) {
        this.formatDownTime = formatDownTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsStarted(boolean isStarted) {
        this.is_using = isStarted ? 1 : 0;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public void setIs_ready(String is_ready) {
        this.is_ready = is_ready;
    }

    public void setIs_using(int is_using) {
        this.is_using = is_using;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPkgMd5(String pkgMd5) {
        this.pkgMd5 = pkgMd5;
    }

    public void setPkgSize(String pkgSize) {
        this.pkgSize = pkgSize;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }

    public void setRewriteTime(String rewriteTime) {
        this.rewriteTime = rewriteTime;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public void setSectionInfo(String sectionInfo) {
        this.sectionInfo = sectionInfo;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Sets every field that the constructor takes. downState and downProgress are not parameters,
     * so they start at 0, which is DOWN_STATE_DEFAULT.
     */
    public CourseEntity(long id, String name, String creTime, String rewriteTime,
                        int isUsed, String is_ready, String secId, int number, String time,
                        String pkgSize, String pkgUrl, String pkgMd5, int is_using,
                        long downTime, String formatDownTime, String sectionInfo,
                        String uid) {
        this.id = id;
        this.name = name;
        this.creTime = creTime;
        this.rewriteTime = rewriteTime;
        this.isUsed = isUsed;
        this.is_ready = is_ready;
        this.secId = secId;
        this.number = number;
        this.time = time;
        this.pkgSize = pkgSize;
        this.pkgUrl = pkgUrl;
        this.pkgMd5 = pkgMd5;
        this.is_using = is_using;
        this.downTime = downTime;
        this.formatDownTime = formatDownTime;
        this.sectionInfo = sectionInfo;
        this.uid = uid;
    }

    /**
     * Leaves all numbers at 0 and all strings null.
     */
    public CourseEntity() {
    }
}
