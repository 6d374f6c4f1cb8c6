/*
 * Holds one record's text fields, each string starting as empty rather than null, and an optional
 * nested list of records of the same type. VocabularyAdapter reads source or source_t, pinyin,
 * target and audio from it, using audio as the URL it hands to MediaPlayer.
 */
package com.galderen.app.dto;

import java.util.ArrayList;
import java.util.List;

public class CommonDTO {
	
	/**
	 * The fields sit below the accessors, but Java runs all their initializers when an instance is
	 * built, so getters return empty strings until set.
	 */
	String success = "";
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getVcid() {
		return vcid;
	}
	public void setVcid(String vcid) {
		this.vcid = vcid;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getSource_t() {
		return source_t;
	}
	public void setSource_t(String source_t) {
		this.source_t = source_t;
	}
	public String getVocabulary_class() {
		return vocabulary_class;
	}
	public void setVocabulary_class(String vocabulary_class) {
		this.vocabulary_class = vocabulary_class;
	}
	public String getV3_id() {
		return v3_id;
	}
	public void setV3_id(String v3_id) {
		this.v3_id = v3_id;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getDisplay_order() {
		return display_order;
	}
	public void setDisplay_order(String display_order) {
		this.display_order = display_order;
	}
	
	
	public String getSpeaker() {
		return speaker;
	}
	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}
	String message = "";
	String id = "";
	String source = "";
	String audio = "";
	String target = "";
	String vcid = "";
	
	String image = "";
	/**
	 * Shown in place of source when the session asks for traditional characters.
	 */
	String source_t = "";
	String vocabulary_class = "";
	
	String v3_id = "";
	String pinyin = "";
	
	String display_order = "";
	String speaker = "";
	String key = "";
	
	public List<CommonDTO> getCommonList() {
		return commonList;
	}
	public void setCommonList(List<CommonDTO> commonList) {
		this.commonList = commonList;
	}
	/**
	 * Starts as an empty list, so getCommonList returns a list until a setter replaces the
	 * reference; the setter stores the given list itself rather than a copy.
	 */
	List<CommonDTO> commonList = new ArrayList<CommonDTO>();
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}

	
}
