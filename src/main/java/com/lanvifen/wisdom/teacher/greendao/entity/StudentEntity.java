/*
 * Represents either one student row or a section header in a list; MultiItemEntity lets the
 * adapter tell them apart through itemType. Student rows carry uid, online flag, name, index
 * letter, avatar and award counts. Header rows are built with the two-argument constructor and
 * carry only a type and a header name. equals and hashCode use only uid, and compareTo orders rows
 * by their normalized index letter.
 */
package com.lanvifen.wisdom.teacher.greendao.entity;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class StudentEntity implements Serializable, Comparable<StudentEntity>, MultiItemEntity {

    private static final long serialVersionUID = 6919441838723316924L;

    /**
     * itemType values: TYPE_DATA for a student row and TYPE_HEADER for a section title.
     */
    public static final int TYPE_DATA = 0;

    public static final int TYPE_HEADER = 1;

    /**
     * Values for online. TYPE_OFFLINE shares the value 0 with TYPE_DATA but applies to a different
     * field.
     */
    public static final int TYPE_OFFLINE = 0;

    public static final int TYPE_ONLINE = 1;

    private long uid; //学生uid

    private int online; //是否登录　1：在线 0：离线

    private String username;

    private String index;

    private String allindex;

    private String avator; //头像地址

    private int awarded;

    private int maxAward;

    /**
     * Defaults to 0, so the no-argument and full constructors both produce data rows.
     */
    private int itemType;

    private String headName;

    public StudentEntity() {
    }

    public StudentEntity(int itemType, String headName) {
        this.itemType = itemType;
        this.headName = headName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Exact class match, so a subclass instance never compares equal.
        if (obj == null || StudentEntity.class != obj.getClass())
            return false;
        StudentEntity other = (StudentEntity) obj;
        // Header rows all have uid 0, so they are equal to each other and to any student whose uid
        // is 0.
        return uid == other.uid;
    }

    public String getAllindex() {
        return allindex;
    }

    public String getAvator() {
        return avator;
    }

    public int getAwarded() {
        return awarded;
    }

    public String getHeadName() {
        return headName;
    }

    public String getIndex() {
        // Normalizes the index for grouping: a single ASCII letter becomes upper case, and
        // anything else becomes "#". For example, "b" gives "B", while "Bo", "3" and "" give "#".
        if (index == null) {
            return null;
        }
        if (index.matches("[a-zA-Z]")) {
            return index.toUpperCase();
        } else {
            return "#";
        }
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getMaxAward() {
        return maxAward;
    }

    public int getOnline() {
        return online;
    }

    public long getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {
        // Same 64-bit to 32-bit XOR fold as CourseEntity.hashCode, applied to uid.
        return (int) (this.uid ^ (this.uid >>> 32));
    }

    public void setAllindex(String allindex) {
        this.allindex = allindex;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public void setAwarded(int awarded) {
        this.awarded = awarded;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setMaxAward(int maxAward) {
        this.maxAward = maxAward;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int compareTo(@NonNull StudentEntity another) {
        // "#" sorts after the letters; a null index (a header row) counts as "" and sorts first.
        String index = getIndex() == null ? "" : getIndex();
        String otherIndex = another.getIndex() == null ? "" : another.getIndex();
        // When the other index is "#", this row comes first unless its index is "#" too, in which
        // case they tie.
        if ("#".equals(otherIndex)) {
            return "#".equals(index) ? 0 : -1;
        } else if ("#".equals(index)) {
            return 1;
        } else {
            // Both values are single upper-case letters or empty here, so for example "A" against
            // "C" gives -2.
            return index.compareToIgnoreCase(otherIndex);
        }
    }

    /**
     * itemType stays 0 (TYPE_DATA) and headName stays null.
     */
    public StudentEntity(long uid, int online, String username, String index,
                         String allindex, String avator, int awarded, int maxAward) {
        this.uid = uid;
        this.online = online;
        this.username = username;
        this.index = index;
        this.allindex = allindex;
        this.avator = avator;
        this.awarded = awarded;
        this.maxAward = maxAward;
    }
}
