/*
 * A read-only class id and name; equals is not overridden, so two copies match only by reference.
 */
package com.lanvifen.wisdom.teacher.entity.main;

/**
 * A class the teacher teaches.
 */
public class ClassEntity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
