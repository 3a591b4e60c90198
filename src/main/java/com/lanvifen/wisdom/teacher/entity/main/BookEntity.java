/*
 * A read-only id and subject name. equals and hashCode both look only at id, so the class works as
 * a key in hash-based collections.
 */
package com.lanvifen.wisdom.teacher.entity.main;

/**
 * A textbook. Equal by id, so a selected book is found again in a freshly loaded list.
 */
public class BookEntity {
    private String id;
    private String subname;

    public String getId() {
        return id;
    }

    public String getSubname() {
        return subname;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass is never equal to a BookEntity.
        if (o == null || BookEntity.class != o.getClass()) return false;
        BookEntity that = (BookEntity) o;
        // Two books whose ids are both null count as equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal books give equal hash codes.
        return id != null ? id.hashCode() : 0;
    }
}
