/*
 * Pairs a v3_id with a lesson's JSON text; its only constructor requires both values.
 */
package com.galderen.app.dto;

public class SessionDTO {
	String v3_id = "";
	String lessonDetailJson = "";

	public SessionDTO(String v3_id, String lessonDetailJson) {
		super();
		// The empty-string initializers run first and are then overwritten here, so a null
		// argument stores null.
		this.v3_id = v3_id;
		this.lessonDetailJson = lessonDetailJson;
	}

	public String getV3_id() {
		return v3_id;
	}

	public void setV3_id(String v3_id) {
		this.v3_id = v3_id;
	}

	public String getLessonDetailJson() {
		return lessonDetailJson;
	}

	public void setLessonDetailJson(String lessonDetailJson) {
		this.lessonDetailJson = lessonDetailJson;
	}
}
