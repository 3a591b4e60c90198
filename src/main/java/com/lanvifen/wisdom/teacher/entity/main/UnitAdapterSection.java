/*
 * Row type for a sectioned unit list. One constructor makes a titled header row, the other an item
 * row holding a UnitSectionEntity.
 */
package com.lanvifen.wisdom.teacher.entity.main;

import com.chad.library.adapter.base.entity.SectionEntity;

public class UnitAdapterSection extends SectionEntity<UnitSectionEntity> {

    public UnitAdapterSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public UnitAdapterSection(UnitSectionEntity t) {
        super(t);
    }
}
