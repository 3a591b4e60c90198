/*
 * A read-only unit name and section list; getSection returns null when no sections were set.
 */
package com.lanvifen.wisdom.teacher.entity.main;

import java.util.List;

/**
 * A unit of a textbook, with its sections.
 */
public class UnitEntity {
    private String name;
    private List<UnitSectionEntity> section;

    public String getName() {
        return name;
    }

    public List<UnitSectionEntity> getSection() {
        return section;
    }
}
