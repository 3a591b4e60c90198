/*
 * Holds a teacher's profile: portrait URL, credit and flower counts, phone, email, real name, uid,
 * account, subject code, school fields and two int flags. Most getters return fields as stored.
 * getPhone and getUid give an empty string in place of a missing value, and getSubjectStr turns
 * the numeric subject code into a Chinese subject name for display.
 */
package com.lanvifen.wisdom.teacher.entity;

import com.lanvifen.wisdom.teacher.utils.StringUtils;

/**
 * 老师个人资料
 */

public class UserInfoEntity {

    private String portraitUrl;
    private int creditNum;
    private int flowerNum;
    private String phone;
    private String email;
    private String realName;
    private String uid;
    private String userAccount;
    /**
     * Numeric subject code read by getSubjectStr; only 1 to 14 and 20 have names of their own.
     */
    private int subject;
    private String school;
    private String schoolPeriod;
    private int hasPcLock;
    private int hasPaperPenclass;

    public int getCreditNum() {
        return creditNum;
    }

    public String getEmail() {
        return email;
    }

    public int getFlowerNum() {
        return flowerNum;
    }

    public int getHasPaperPenclass() {
        return hasPaperPenclass;
    }

    public int getHasPcLock() {
        return hasPcLock;
    }

    public String getPhone() {
        // Any phone that StringUtils.isEmpty reports as empty comes back as an empty string rather
        // than the stored value.
        return StringUtils.isEmpty(phone) ? "" : phone;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getRealName() {
        return realName;
    }

    public String getSchool() {
        return school;
    }

    public String getSchoolPeriod() {
        return schoolPeriod;
    }

    public int getSubject() {
        return subject;
    }

    public String getSubjectStr() {
        // The starting value is also the fallback: codes without a case, such as the default 0 or
        // 15 to 19, return the same name as code 1.
        String strSubject = "英语";
        // Codes 1 to 14 and 20 each map to one name; for example subject 3 yields 语文 and subject
        // 20 yields 其他.
        switch (subject) {
            case 1:
                strSubject = "英语";
                break;
            case 2:
                strSubject = "数学";
                break;
            case 3:
                strSubject = "语文";
                break;
            case 4:
                strSubject = "物理";
                break;
            case 5:
                strSubject = "化学";
                break;
            case 6:
                strSubject = "生物";
                break;
            case 7:
                strSubject = "政治";
                break;
            case 8:
                strSubject = "历史";
                break;
            case 9:
                strSubject = "地理";
                break;
            case 10:
                strSubject = "体育";
                break;
            case 11:
                strSubject = "音乐";
                break;
            case 12:
                strSubject = "美术";
                break;
            case 13:
                strSubject = "计算机";
                break;
            case 14:
                strSubject = "劳技";
                break;
            case 20:
                strSubject = "其他";
                break;
        }
        return strSubject;
    }

    public String getUid() {
        // A null uid is read as an empty string.
        return uid == null ? "" : uid;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setCreditNum(int creditNum) {
        this.creditNum = creditNum;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFlowerNum(int flowerNum) {
        this.flowerNum = flowerNum;
    }

    public void setHasPaperPenclass(int hasPaperPenclass) {
        this.hasPaperPenclass = hasPaperPenclass;
    }

    public void setHasPcLock(int hasPcLock) {
        this.hasPcLock = hasPcLock;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setSchoolPeriod(String schoolPeriod) {
        this.schoolPeriod = schoolPeriod;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
