/*
 * A field-per-key holder for the login answer. LoginActivity reads success and the access token to
 * decide whether the sign-in is accepted, and reads message to show a refusal. Getters exist for
 * success, message, access token, user id, name, email and avatar URL; the remaining fields,
 * username included, are only written through setters. No setter checks or converts its value.
 */
package com.galderen.app.dto;

/**
 * The signed-in user as the login answer gives it. AppSession keeps it as JSON, so every field
 * is stored; text fields default to "".
 */
public class UserDTO {
	/**
	 * LoginActivity accepts the sign-in only when this is exactly "1".
	 */
	String success = "";
	String message = "";
	/**
	 * An empty token makes LoginActivity refuse the sign-in even when success is "1".
	 */
	String access_token = "";
	String user_id = "";
	String username = "";
	String name = "";
	String email = "";
	/**
	 * Counts are held as text and not parsed here.
	 */
	String assigned_lessons_total = "";
	String courses_count = "";
	String lang = "";
	String bio = "";
	String avatar_url = "";
	/**
	 * The notification settings are kept as the strings that were set, with no conversion to
	 * booleans.
	 */
	String new_lesson_notification = "";
	String new_show_notification = "";
	String newsletter_notification = "";
	String general_notification = "";
	/**
	 * The lesson lists are single strings with no splitting done in this class.
	 */
	String bookmarked_lessons = "";
	String subscribed_lessons = "";
	String studied_lessons = "";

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

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAssigned_lessons_total(String assigned_lessons_total) {
		this.assigned_lessons_total = assigned_lessons_total;
	}

	public void setCourses_count(String courses_count) {
		this.courses_count = courses_count;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setNew_lesson_notification(String new_lesson_notification) {
		this.new_lesson_notification = new_lesson_notification;
	}

	public void setNew_show_notification(String new_show_notification) {
		this.new_show_notification = new_show_notification;
	}

	public void setNewsletter_notification(String newsletter_notification) {
		this.newsletter_notification = newsletter_notification;
	}

	public void setGeneral_notification(String general_notification) {
		this.general_notification = general_notification;
	}

	public void setBookmarked_lessons(String bookmarked_lessons) {
		this.bookmarked_lessons = bookmarked_lessons;
	}

	public void setSubscribed_lessons(String subscribed_lessons) {
		this.subscribed_lessons = subscribed_lessons;
	}

	public void setStudied_lessons(String studied_lessons) {
		this.studied_lessons = studied_lessons;
	}
}
