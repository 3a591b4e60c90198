/*
 * Holds a book's unit listing together with its category, book details, grade, section id and an
 * on_class flag. Each part is set and read on its own, and the nested GradeEntity pairs a grade
 * name with its id.
 */
package com.lanvifen.wisdom.teacher.entity.main;

import java.util.List;

public class UnitInfoEntity {

    private CategoryEntity book_cate;
    private BookEntity book_info;
    private GradeEntity grade;
    /**
     * Defaults to false when never set, so an absent value reads as not on class.
     */
    private boolean on_class;
    private String section_id;
    /**
     * Stays null until set, so code that loops over it must check for null first.
     */
    private List<UnitEntity> book_unit;

    public CategoryEntity getBook_cate() {
        return book_cate;
    }

    public BookEntity getBook_info() {
        return book_info;
    }

    public List<UnitEntity> getBook_unit() {
        return book_unit;
    }

    public GradeEntity getGrade() {
        return grade;
    }

    public String getSection_id() {
        return section_id;
    }

    public boolean isOn_class() {
        return on_class;
    }

    public void setBook_cate(CategoryEntity book_cate) {
        this.book_cate = book_cate;
    }

    public void setBook_info(BookEntity book_info) {
        this.book_info = book_info;
    }

    public void setBook_unit(List<UnitEntity> book_unit) {
        this.book_unit = book_unit;
    }

    public void setGrade(GradeEntity grade) {
        this.grade = grade;
    }

    public void setOn_class(boolean on_class) {
        this.on_class = on_class;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    /**
     * The grade id is kept as a string like the name and is not parsed to a number.
     */
    public static class GradeEntity {
        private String name;
        private String id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
