/*
 * Holds attendance counts and a student list, shaped like OnlineInfoEntity but typed as List with
 * the list named studentList; online and total are plain ints not derived from the list.
 */
package com.lanvifen.wisdom.teacher.entity;

import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;

import java.util.List;

/**
 * 离线课堂统计实体
 */

public class WisdomOffLineEntity {

    private List<StudentEntity> studentList;
    private int online;
    private int total;

    public int getOnline() {
        return online;
    }

    public List<StudentEntity> getStudentList() {
        return studentList;
    }

    public int getTotal() {
        return total;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setStudentList(List<StudentEntity> studentList) {
        this.studentList = studentList;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
