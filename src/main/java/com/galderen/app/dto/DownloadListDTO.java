/*
 * Holds the details needed for one lesson download: the URL, lesson name, level, publication date,
 * lesson JSON, image path, introduction, an integer audioPart and lessonV3_id. All values come in
 * through one positional constructor and can be changed later through setters; nothing is
 * validated or parsed.
 */
package com.galderen.app.dto;

public class DownloadListDTO {
	String downloadUrl = "";
	String lessonName = "";
	String lessonLevel = "";
	String lessonpublicationDate = "";
	String lessonJson = "";
	String imgPath = "";
	String lessonIntroduction = "";
	/**
	 * The only numeric field; it defaults to 0, but the constructor always overwrites it with its
	 * argument.
	 */
	int audioPart = 0;
	String lessonV3_id = "";
	
	public String getLessonV3_id() {
		return lessonV3_id;
	}
	public void setLessonV3_id(String lessonV3_id) {
		this.lessonV3_id = lessonV3_id;
	}
	/**
	 * Seven String parameters come before the one int and one after it, so misordered string
	 * arguments compile unnoticed; audioPart is the eighth parameter.
	 */
	public DownloadListDTO(String downloadUrl, String lessonName,
			String lessonLevel, String lessonpublicationDate,
			String lessonJson, String imgPath, String lessonIntroduction,
			int audioPart, String lessonV3_id) {
		super();
		this.downloadUrl = downloadUrl;
		this.lessonName = lessonName;
		this.lessonLevel = lessonLevel;
		this.lessonpublicationDate = lessonpublicationDate;
		this.lessonJson = lessonJson;
		this.imgPath = imgPath;
		this.lessonIntroduction = lessonIntroduction;
		this.audioPart = audioPart;
		this.lessonV3_id = lessonV3_id;
		
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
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
	/**
	 * Stores the date as whatever string is passed; no format is checked.
	 */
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
	public int getAudioPart() {
		return audioPart;
	}
	public void setAudioPart(int audioPart) {
		this.audioPart = audioPart;
	}
	
}
