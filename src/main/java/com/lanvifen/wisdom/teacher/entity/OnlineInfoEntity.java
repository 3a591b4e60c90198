/*
 * Carries a snapshot of class attendance: an online count, a total, a list of student records and
 * a class bag status int, each set and read through plain accessors. Nothing ties online or total
 * to the list size, so whoever fills the object must keep them consistent.
 */
package com.lanvifen.wisdom.teacher.entity;

import com.lanvifen.wisdom.teacher.greendao.entity.StudentEntity;

import java.util.ArrayList;

public class OnlineInfoEntity {

    private int online;
    private int total;
    private ArrayList<StudentEntity> studentlist;
    private int classBagStatus;

    public int getClassBagStatus() {
        return classBagStatus;
    }

    public void setClassBagStatus(int classBagStatus) {
        this.classBagStatus = classBagStatus;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public ArrayList<StudentEntity> getStudentlist() {
        return studentlist;
    }

    public void setStudentlist(ArrayList<StudentEntity> studentlist) {
        this.studentlist = studentlist;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
