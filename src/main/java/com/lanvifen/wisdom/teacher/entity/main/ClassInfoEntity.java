/*
 * Holds a parsed class-list response. Gson fills classList from the JSON key "class" and stu from
 * "stu". Each student row stores its class id as a string, so students and classes can be matched
 * by that id.
 */
package com.lanvifen.wisdom.teacher.entity.main;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassInfoEntity {
    /**
     * The JSON key cannot be the field name because class is a Java keyword, so this annotation
     * maps it to classList.
     */
    @SerializedName("class")
    private List<ClassEntity> classList;
    private List<StuEntity> stu;

    public List<ClassEntity> getClassList() {
        return classList;
    }

    public List<StuEntity> getStu() {
        return stu;
    }

    public void setClassList(List<ClassEntity> classList) {
        this.classList = classList;
    }

    public void setStu(List<StuEntity> stu) {
        this.stu = stu;
    }

    public static class StuEntity{
        private String class_id;
        private String name;
        private String uid;

        public String getClass_id() {
            return class_id;
        }

        public String getName() {
            return name;
        }

        public String getUid() {
            return uid;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
