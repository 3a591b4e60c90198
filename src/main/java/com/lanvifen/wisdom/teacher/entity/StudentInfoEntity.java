/*
 * Holds one student's name, avatar, uid and award counts, with awarded starting at 0. clear resets
 * uid, name and avatar but leaves both award counts as they were, and isEmpty judges emptiness
 * from the name alone through StringUtils.isEmpty.
 */
package com.lanvifen.wisdom.teacher.entity;

import com.lanvifen.wisdom.teacher.utils.StringUtils;

public class StudentInfoEntity {
    private int awarded = 0;
    private int maxaward;
    private String name;
    private String avator;
    private int uid;

    /**
     * Sets only name and avatar; uid and maxaward keep their zero defaults.
     */
    public StudentInfoEntity(String name, String avator) {
        this.name = name;
        this.avator = avator;
    }

    public StudentInfoEntity() {
    }

    public void clear() {
        uid = 0;
        name = null;
        avator = null;
    }

    public String getAvator() {
        return avator;
    }

    public int getAwarded() {
        return awarded;
    }

    public int getMaxaward() {
        return maxaward;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    /**
     * uid is not consulted, so an entry that has a uid but no name still counts as empty.
     */
    public boolean isEmpty() {
        return StringUtils.isEmpty(name);
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public void setAwarded(int awarded) {
        this.awarded = awarded;
    }

    public void setMaxaward(int maxaward) {
        this.maxaward = maxaward;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
