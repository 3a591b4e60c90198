/*
 * Holds the state of a lesson: start and status flags, title, bag and class ids, two string filter
 * lists, an exercise list with an index, and the lock-screen and network-control flags. Being
 * Serializable, the whole object, lists included, can be written out and restored as one unit.
 * Only getClassId replaces null, returning an empty string.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WisLessonEntity implements Serializable {

    /**
     * Named values for netControl, 0 and 1, so code can compare getNetControl against these
     * constants instead of bare numbers.
     */
    public static final int NET_CONTROL_OPEN = 0;
    public static final int NET_CONTROL_CLOSE = 1;
    
    private int hasStarted;
    private int lessonStatus;
    private String title;
    private String bagId;
    private String classBag;
    private String classId;
    private List<String> filter;
    private List<String> offlineFilter;
    /**
     * Serialization writes this list and both filter lists along with the entity, so the list
     * types and their elements must be serializable too.
     */
    private ArrayList<WisdomExerciseEntity> list;
    /**
     * Nothing here checks index against the size of list; callers must keep it in range before
     * using it as a position.
     */
    private int index;
    /**
     * 老师锁屏状态 0否 1是
     */
    private int lockscreen;
    /**
     * 0可以上网 1禁止上网
     */
    private int netControl;

    public String getBagId() {
        return bagId;
    }

    public String getClassBag() {
        return classBag;
    }

    public String getClassId() {
        return classId == null ? "" : classId;
    }

    public List<String> getFilter() {
        return filter;
    }

    public int getHasStarted() {
        return hasStarted;
    }

    public int getIndex() {
        return index;
    }

    public int getLessonStatus() {
        return lessonStatus;
    }

    public ArrayList<WisdomExerciseEntity> getList() {
        return list;
    }

    public int getLockscreen() {
        return lockscreen;
    }

    public int getNetControl() {
        return netControl;
    }

    public List<String> getOfflineFilter() {
        return offlineFilter;
    }

    public String getTitle() {
        return title;
    }

    public void setBagId(String bagId) {
        this.bagId = bagId;
    }

    public void setClassBag(String classBag) {
        this.classBag = classBag;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setFilter(List<String> filter) {
        this.filter = filter;
    }

    public void setHasStarted(int hasStarted) {
        this.hasStarted = hasStarted;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLessonStatus(int lessonStatus) {
        this.lessonStatus = lessonStatus;
    }

    public void setList(ArrayList<WisdomExerciseEntity> list) {
        this.list = list;
    }

    public void setLockscreen(int lockscreen) {
        this.lockscreen = lockscreen;
    }

    public void setNetControl(int netControl) {
        this.netControl = netControl;
    }

    public void setOfflineFilter(List<String> offlineFilter) {
        this.offlineFilter = offlineFilter;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
