/*
 * Leaf of the area tree: a county's id and display name, both read-only.
 */
package com.lanvifen.wisdom.teacher.entity;

public class CountyEntity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
