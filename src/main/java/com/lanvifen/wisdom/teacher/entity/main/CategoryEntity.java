/*
 * A read-only id and name. Identity is by id only, through the equals and hashCode pair below.
 */
package com.lanvifen.wisdom.teacher.entity.main;

/**
 * A textbook category. Equal by id, so the selected category is found again in a freshly loaded
 * list.
 */
public class CategoryEntity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match: an instance of a subclass never equals a plain CategoryEntity.
        if (o == null || CategoryEntity.class != o.getClass()) return false;
        CategoryEntity that = (CategoryEntity) o;
        // Two categories whose ids are both null count as equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Built from id alone, to stay consistent with equals.
        return id != null ? id.hashCode() : 0;
    }
}
