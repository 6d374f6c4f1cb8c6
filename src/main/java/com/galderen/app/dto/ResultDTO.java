/*
 * Bundles a success string and a message string with lists of lessons, two CommonDTO lists,
 * GrammarDTO entries and GrammarSubDTO entries. Each list starts empty and is read or replaced
 * through plain accessors.
 */
package com.galderen.app.dto;

import java.util.ArrayList;
import java.util.List;

public class ResultDTO {
	String success = "";
	String message = "";
	/**
	 * Each list starts as a separate empty ArrayList, so callers can add to a fresh result without
	 * null checks; the getters hand out these lists themselves.
	 */
	List<LessonDTO> lessonList = new ArrayList<LessonDTO>();
	List<CommonDTO> commonList1 = new ArrayList<CommonDTO>();
	List<CommonDTO> commonList2 = new ArrayList<CommonDTO>();
	List<GrammarDTO> grammerList = new ArrayList<GrammarDTO>();
	List<GrammarSubDTO> grammerSubList=new ArrayList<GrammarSubDTO>();
	
	public List<GrammarDTO> getGrammerList() {
		return grammerList;
	}

	public void setGrammerList(List<GrammarDTO> grammerList) {
		this.grammerList = grammerList;
	}

	public List<GrammarSubDTO> getGrammerSubList() {
		return grammerSubList;
	}

	/**
	 * Replaces the list by reference; passing null makes the getter return null.
	 */
	public void setGrammerSubList(List<GrammarSubDTO> grammerSubList) {
		this.grammerSubList = grammerSubList;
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

	public List<LessonDTO> getLessonList() {
		return lessonList;
	}

	public void setLessonList(List<LessonDTO> lessonList) {
		this.lessonList = lessonList;
	}

	public List<CommonDTO> getCommonList1() {
		return commonList1;
	}

	public void setCommonList1(List<CommonDTO> commonList1) {
		this.commonList1 = commonList1;
	}

	public List<CommonDTO> getCommonList2() {
		return commonList2;
	}

	public void setCommonList2(List<CommonDTO> commonList2) {
		this.commonList2 = commonList2;
	}

}
