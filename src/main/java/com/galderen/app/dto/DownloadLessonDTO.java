/*
 * Carries one downloadable lesson's metadata as twelve strings: the ID, name, category,
 * publication date, raw lesson JSON, image, introduction, the lq and hq values, dialogue, review
 * and lessonV3_id. The constructor fills every field, overwriting the empty-string defaults, so a
 * null argument stays null. The setters after construction change single values without checks.
 */
package com.galderen.app.dto;

public class DownloadLessonDTO {
	
	/**
	 * Set only by the constructor; this class has no getter or setter for it.
	 */
	String ID = "";
	String lesson_name = "";
	String lesson_category = "";
	String publication_date = "";
	/**
	 * Kept as unparsed text; nothing here validates or decodes it.
	 */
	String lesson_json = "";
	String lesson_image = "";
	String lesson_introduction = "";
	String lesson_lq = "";
	String lesson_hq = "";
	String lesson_dialogue = "";
	String lesson_review = "";
	String lessonV3_id = "";
	
	public String getLessonV3_id() {
		return lessonV3_id;
	}
	public void setLessonV3_id(String lessonV3_id) {
		this.lessonV3_id = lessonV3_id;
	}
	public String getLesson_introduction() {
		return lesson_introduction;
	}
	public void setLesson_introduction(String lesson_introduction) {
		this.lesson_introduction = lesson_introduction;
	}
	public String getLesson_lq() {
		return lesson_lq;
	}
	public void setLesson_lq(String lesson_lq) {
		this.lesson_lq = lesson_lq;
	}
	public String getLesson_hq() {
		return lesson_hq;
	}
	public void setLesson_hq(String lesson_hq) {
		this.lesson_hq = lesson_hq;
	}
	public String getLesson_dialogue() {
		return lesson_dialogue;
	}
	public void setLesson_dialogue(String lesson_dialogue) {
		this.lesson_dialogue = lesson_dialogue;
	}
	public String getLesson_review() {
		return lesson_review;
	}
	public void setLesson_review(String lesson_review) {
		this.lesson_review = lesson_review;
	}
	public String getLesson_name() {
		return lesson_name;
	}
	/**
	 * All twelve parameters are Strings, so passing them out of order still compiles and silently
	 * fills the wrong fields; the order is iD, name, category, date, JSON, image, introduction,
	 * lq, hq, dialogue, review, then lessonV3_id.
	 */
	public DownloadLessonDTO(String iD, String lesson_name,
			String lesson_category, String publication_date,
			String lesson_json, String lesson_image,
			String lesson_introduction, String lesson_lq, String lesson_hq,
			String lesson_dialogue, String lesson_review, String lessonV3_id) {
		super();
		ID = iD;
		this.lesson_name = lesson_name;
		this.lesson_category = lesson_category;
		this.publication_date = publication_date;
		this.lesson_json = lesson_json;
		this.lesson_image = lesson_image;
		this.lesson_introduction = lesson_introduction;
		this.lesson_lq = lesson_lq;
		this.lesson_hq = lesson_hq;
		this.lesson_dialogue = lesson_dialogue;
		this.lesson_review = lesson_review;
		this.lessonV3_id = lessonV3_id;
	}
	public void setLesson_name(String lesson_name) {
		this.lesson_name = lesson_name;
	}
	public String getLesson_category() {
		return lesson_category;
	}
	public void setLesson_category(String lesson_category) {
		this.lesson_category = lesson_category;
	}
	/**
	 * The date stays the string it was given; no format is enforced.
	 */
	public String getPublication_date() {
		return publication_date;
	}
	public void setPublication_date(String publication_date) {
		this.publication_date = publication_date;
	}
	public String getLesson_json() {
		return lesson_json;
	}
	public void setLesson_json(String lesson_json) {
		this.lesson_json = lesson_json;
	}
	public String getLesson_image() {
		return lesson_image;
	}
	public void setLesson_image(String lesson_image) {
		this.lesson_image = lesson_image;
	}
	

}
