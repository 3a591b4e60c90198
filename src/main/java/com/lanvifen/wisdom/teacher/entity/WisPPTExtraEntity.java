/*
 * Groups lesson fields: start and status flags, bag and class ids, a title, a current key string,
 * a page type, a selected position and an image list.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.util.List;

public class WisPPTExtraEntity {
	private int hasStarted;
	private int lessonStatus;
	private String bagId;
	private String title;
	private String currPPTKey;
	private String classId;
	private String classBag;
	private String pageType;
	private int selePosition;
	private List<WisdomImageEntity> imageList;
}
