/*
 * Holds one page of a paged course listing. pkgList carries that page's courses, and currentPage
 * with totalPage show whether more pages remain; for example, page 2 of 5 leaves pages 3 to 5.
 */
package com.lanvifen.wisdom.teacher.entity.main;

import com.lanvifen.wisdom.teacher.greendao.entity.CourseEntity;

import java.util.List;

public class CourseInfoEntity {
    private int currentPage;
    private List<CourseEntity> pkgList;
    private int totalPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<CourseEntity> getPkgList() {
        return pkgList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPkgList(List<CourseEntity> pkgList) {
        this.pkgList = pkgList;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
