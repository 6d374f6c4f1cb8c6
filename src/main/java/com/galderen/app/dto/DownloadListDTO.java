package com.galderen.app.dto;

/**
 * Row model for a download list. Every field is assigned by the constructor, so the "" defaults
 * are replaced by whatever is passed, nulls included.
 */
public class DownloadListDTO {
	String downloadList = "";
	String lessonName = "";
	String lessonLevel = "";
	String lessonpublicationDate = "";
	String lessonJson = "";
	String imgPath = "";
	String lessonIntroduction = "";
	/**
	 * Passed straight through by the constructor and setter. Nothing here limits its range.
	 */
	int i = 0;
	String lessonV3_id = "";
	
	public String getLessonV3_id() {
		return lessonV3_id;
	}
	public void setLessonV3_id(String lessonV3_id) {
		this.lessonV3_id = lessonV3_id;
	}
	/**
	 * Eight strings plus one int, in field order. Swapped string arguments compile without error
	 * and land in the wrong fields.
	 */
	public DownloadListDTO(String downloadList, String lessonName,
			String lessonLevel, String lessonpublicationDate,
			String lessonJson, String imgPath, String lessonIntroduction,
			int i, String lessonV3_id) {
		super();
		this.downloadList = downloadList;
		this.lessonName = lessonName;
		this.lessonLevel = lessonLevel;
		this.lessonpublicationDate = lessonpublicationDate;
		this.lessonJson = lessonJson;
		this.imgPath = imgPath;
		this.lessonIntroduction = lessonIntroduction;
		this.i = i;
		this.lessonV3_id = lessonV3_id;
		
	}
	public String getDownloadList() {
		return downloadList;
	}
	public void setDownloadList(String downloadList) {
		this.downloadList = downloadList;
	}
	public String getLessonName() {
		return lessonName;
	}
	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
	public String getLessonLevel() {
		return lessonLevel;
	}
	public void setLessonLevel(String lessonLevel) {
		this.lessonLevel = lessonLevel;
	}
	public String getLessonpublicationDate() {
		return lessonpublicationDate;
	}
	public void setLessonpublicationDate(String lessonpublicationDate) {
		this.lessonpublicationDate = lessonpublicationDate;
	}
	public String getLessonJson() {
		return lessonJson;
	}
	public void setLessonJson(String lessonJson) {
		this.lessonJson = lessonJson;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getLessonIntroduction() {
		return lessonIntroduction;
	}
	public void setLessonIntroduction(String lessonIntroduction) {
		this.lessonIntroduction = lessonIntroduction;
	}
	public int getI() {
		return i;
	}
	public void setI(int i) {
		this.i = i;
	}
	
}
