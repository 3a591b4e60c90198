/*
 * A read-only county id and name; the field keeps the snake_case name county_id, and its getter
 * does too.
 */
package com.lanvifen.wisdom.teacher.entity;

/**
 * A county found for the located city.
 */
public class SearchCountyEntity {
    private String county_id;
    private String name;

    public String getCounty_id() {
        return county_id;
    }

    public String getName() {
        return name;
    }
}
