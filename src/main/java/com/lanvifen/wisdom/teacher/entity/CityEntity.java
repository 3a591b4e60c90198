/*
 * Middle level of the area tree: an id, a name and the city's county list, all read-only; county
 * is null when no list was set.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.util.List;

/**
 * A city of the area list, with its counties.
 */
public class CityEntity {
    private String id;
    private String name;
    private List<CountyEntity> county;

    public List<CountyEntity> getCounty() {
        return county;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
