/*
 * Holds one lesson as text fields (ids, title, level, status, image, introduction, publication
 * time and several mp3 references). It also keeps separate CommonDTO lists for two vocabulary
 * groups, dialogue and expansion, plus a GrammarDTO list. Each member has a getter and setter that
 * read or replace it directly. The fields have package access, so other classes in this package
 * can also use them without the accessors.
 */
package com.galderen.app.dto;

import java.util.ArrayList;
import java.util.List;

public class LessonDTO {
	/**
	 * All String fields default to an empty string, so an unfilled lesson reads as empty rather
	 * than null. Flag-like values such as book_marked and mark_as_studied are text too and must be
	 * compared as strings.
	 */
	String success = "";
	String message = "";
	/**
	 * Uses the same field name as SessionDTO, which pairs a v3_id with lesson JSON text.
	 */
	String v3_id = "";
	String title = "";
	String level = "";
	String access_level = "";
	String name = "";
	String slug = "";
	String source = "";
	String status = "";
	String lesson_id = "";
	String image = "";
	String introduction = "";
	String radio_quality_mp3 = "";
	String dialogue_mp3 = "";
	String review_mp3 = "";
	String book_marked = "";
	String mark_as_studied = "";
	/**
	 * Kept as the raw text given to the setter; nothing here parses or validates it, so any date
	 * arithmetic needs a conversion first.
	 */
	String publication_timestamp = "";
	String cd_quality_mp3 = "";
	/**
	 * Each list is a fresh ArrayList per instance, so two lessons never share a list unless a
	 * setter hands the same one to both.
	 */
	List<CommonDTO> vocabularyList1 = new ArrayList<CommonDTO>();
	List<CommonDTO> vocabularyList2 = new ArrayList<CommonDTO>();
	List<CommonDTO> dialogList = new ArrayList<CommonDTO>();
	List<CommonDTO> expansionList = new ArrayList<CommonDTO>();
	List<GrammarDTO> grammarList=new ArrayList<GrammarDTO>();

	public String getAccess_level() {
		return access_level;
	}

	public void setAccess_level(String access_level) {
		this.access_level = access_level;
	}

	/**
	 * List getters return the stored lists themselves, not copies, so adding to a returned list
	 * changes this lesson.
	 */
	public List<CommonDTO> getDialogList() {
		return dialogList;
	}

	public String getCd_quality_mp3() {
		return cd_quality_mp3;
	}

	public void setCd_quality_mp3(String cd_quality_mp3) {
		this.cd_quality_mp3 = cd_quality_mp3;
	}

	/**
	 * Stores the given list by reference, including null, replacing the default empty list.
	 */
	public void setDialogList(List<CommonDTO> dialogList) {
		this.dialogList = dialogList;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getV3_id() {
		return v3_id;
	}

	public void setV3_id(String v3_id) {
		this.v3_id = v3_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLesson_id() {
		return lesson_id;
	}

	public void setLesson_id(String lesson_id) {
		this.lesson_id = lesson_id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getRadio_quality_mp3() {
		return radio_quality_mp3;
	}

	public void setRadio_quality_mp3(String radio_quality_mp3) {
		this.radio_quality_mp3 = radio_quality_mp3;
	}

	public String getDialogue_mp3() {
		return dialogue_mp3;
	}

	public void setDialogue_mp3(String dialogue_mp3) {
		this.dialogue_mp3 = dialogue_mp3;
	}

	public String getReview_mp3() {
		return review_mp3;
	}

	public void setReview_mp3(String review_mp3) {
		this.review_mp3 = review_mp3;
	}

	public String getBook_marked() {
		return book_marked;
	}

	public void setBook_marked(String book_marked) {
		this.book_marked = book_marked;
	}

	public String getMark_as_studied() {
		return mark_as_studied;
	}

	public void setMark_as_studied(String mark_as_studied) {
		this.mark_as_studied = mark_as_studied;
	}

	public List<CommonDTO> getVocabularyList1() {
		return vocabularyList1;
	}

	public void setVocabularyList1(List<CommonDTO> vocabularyList1) {
		this.vocabularyList1 = vocabularyList1;
	}

	public List<CommonDTO> getVocabularyList2() {
		return vocabularyList2;
	}

	public void setVocabularyList2(List<CommonDTO> vocabularyList2) {
		this.vocabularyList2 = vocabularyList2;
	}

	public List<CommonDTO> getExpansionList() {
		return expansionList;
	}

	public void setExpansionList(List<CommonDTO> expansionList) {
		this.expansionList = expansionList;
	}

	public String getPublication_timestamp() {
		return publication_timestamp;
	}

	public void setPublication_timestamp(String publication_timestamp) {
		this.publication_timestamp = publication_timestamp;
	}

	public List<GrammarDTO> getGrammarList() {
		return grammarList;
	}

	/**
	 * Stores the given reference, so a caller who adds to its list afterwards also changes this
	 * lesson's grammar entries.
	 */
	public void setGrammarList(List<GrammarDTO> grammarList) {
		this.grammarList = grammarList;
	}
}
