/*
 * Row type for a sectioned list adapter. One constructor makes a titled header row, the other an
 * item row holding a CourseEntity.
 */
package com.lanvifen.wisdom.teacher.entity.main;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;

public class CourseAdapterSection extends SectionEntity<CourseEntity> {

    public CourseAdapterSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public CourseAdapterSection(CourseEntity t) {
        super(t);
    }
}
