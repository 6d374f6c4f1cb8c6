package com.galderen.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galderen.app.dto.SessionDTO;
import com.galderen.app.dto.UserDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppSession {

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor prefsEditor;

	public AppSession(Context context) {
		// Every value lives in this one private preferences file. Renaming the file leaves the
		// stored values behind, and every getter falls back to its default.
		mSharedPreferences = context.getSharedPreferences("com.it.galderen.utils.AppSession", Context.MODE_PRIVATE);
	}

	/**
	 * To set boolean that whether user enters in page at first time.
	 * 
	 * @param isSplash
	 */
	public void setSplash(boolean isSplash) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putBoolean("isSplash", isSplash);
		// commit() writes synchronously and blocks the calling thread until the write finishes.
		// Every setter in this class does the same.
		prefsEditor.commit();
	}

	/**
	 * To get boolean that whether user enters in page at first time.
	 * 
	 * @return isSplash (default is true)
	 */
	public boolean isSplash() {
		// Defaults to true, so a fresh install counts as a first entry.
		return mSharedPreferences.getBoolean("isSplash", true);
	}

	/**
	 * To set user logout state
	 * 
	 * @param isLogout
	 */
	public void setLogout(boolean isLogout) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putBoolean("isLogout", isLogout);
		prefsEditor.commit();
	}

	/**
	 * To get Logged user logout state
	 * 
	 * @return isLogout (default is true)
	 */
	public boolean isLogout() {
		// Defaults to true, so with nothing stored the user counts as logged out.
		return mSharedPreferences.getBoolean("isLogout", true);
	}

	/**
	 * To set remember me state
	 * 
	 * @param isRememberMe
	 */
	public void setRememberMe(boolean isRememberMe) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putBoolean("isRememberMe", isRememberMe);
		prefsEditor.commit();
	}

	/**
	 * To get Logged user remember me state
	 * 
	 * @return isRememberMe (default is false)
	 */
	public boolean isRememberMe() {
		return mSharedPreferences.getBoolean("isRememberMe", false);
	}

	/**
	 * To set logged user login ID
	 * 
	 * @param loginId
	 */
	public void setLoginId(String loginId) {
		prefsEditor = mSharedPreferences.edit();
		// Several stored keys, such as "getLoginId", differ from the method names. They must keep
		// this exact spelling or existing values can no longer be read.
		prefsEditor.putString("getLoginId", loginId);
		prefsEditor.commit();
	}

	/**
	 * To get Logged user Login ID
	 * 
	 * @return loginId (default is empty string)
	 */
	public String getLoginId() {
		return mSharedPreferences.getString("getLoginId", "");
	}

	/**
	 * To set Single Lesson JSON
	 * 
	 * @param lessonJson
	 */
	public void setlessonJson(String lessonJson) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("lessonJson", lessonJson);
		prefsEditor.commit();
	}

	/**
	 * To get Single Lesson JSON.
	 * 
	 * @return lessonJson (default is empty string)
	 */
	public String getlessonJson() {
		return mSharedPreferences.getString("lessonJson", "");
	}

	/**
	 * To set Single Lesson data
	 * 
	 * @param lessonData
	 */
	public void setLessonData(String lessonData) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("lessonData", lessonData);
		prefsEditor.commit();
	}

	/**
	 * To get Single Lesson data
	 * 
	 * @return lessonData (default is empty string)
	 */
	public String getLessonData() {
		return mSharedPreferences.getString("lessonData", "");
	}

	/**
	 * To set logged user Password
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("getPassword", password);
		prefsEditor.commit();
	}

	/**
	 * To get password of logged user
	 * 
	 * @return password (default is empty string)
	 */
	public String getPassword() {
		return mSharedPreferences.getString("getPassword", "");
	}

	/**
	 * To set logged user information in session
	 * 
	 * @param userDTO
	 */
	public void setUser(UserDTO userDTO) {
		prefsEditor = mSharedPreferences.edit();
		// Putting null removes the key, so getUser afterwards finds the default "" and returns
		// null.
		if (userDTO == null)
			prefsEditor.putString("getUser", null);
		else {
			String userJSONString = new Gson().toJson(userDTO);
			prefsEditor.putString("getUser", userJSONString);
		}
		prefsEditor.commit();
	}

	/**
	 * To get logged user information in UserDTO Class
	 * 
	 * @return UserDTO class user
	 */
	public UserDTO getUser() {
		String userJSONString = mSharedPreferences.getString("getUser", "");

		UserDTO dto = null;
		// Both null and "" mean no stored user, giving null. Malformed JSON is not caught here and
		// the Gson exception reaches the caller.
		if (userJSONString != null && !userJSONString.equals("")) {
			Type type = new TypeToken<UserDTO>() {
			}.getType();
			Gson gson = new Gson();
			dto = gson.fromJson(userJSONString, type);
		}
		return dto;
	}

	/**
	 * To set audio file title, which is downloading or downloaded successfully.
	 * 
	 * @param audioFileTitle
	 */
	public void setAudioFileTitle(String audioFileTitle) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("getAudioFileTitle", audioFileTitle);
		prefsEditor.commit();
	}

	/**
	 * To get audio file title, which is downloading or downloaded successfully.
	 * 
	 * @return audioFileTitle (default is empty string)
	 */
	public String getAudioFileTitle() {
		return mSharedPreferences.getString("getAudioFileTitle", "");
	}

	/**
	 * To set audio file path From Library
	 * 
	 * @param audioFilePath
	 */
	public void setAudioPath(String audioFilePath) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("audioFilePath", audioFilePath);
		prefsEditor.commit();
	}

	/**
	 * To get audio file path From Library
	 * 
	 * @return audioFilePath (default is empty string)
	 */
	public String getaudioFilePath() {
		return mSharedPreferences.getString("audioFilePath", "");
	}

	/**
	 * To set IsLoading STATUS on Single Lesson
	 * 
	 * @param IsLoading
	 */
	public void setIsLoading(String IsLoading) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("IsLoading", IsLoading);
		prefsEditor.commit();
	}

	/**
	 * To get IsLoading status of page
	 * 
	 * @return IsLoading (default is "0")
	 */
	public String getIsLoading() {
		// Kept as a string rather than a boolean. It defaults to "0".
		return mSharedPreferences.getString("IsLoading", "0");
	}

	/**
	 * To set Lesson Name on Single Lesson
	 * 
	 * @param LessonName
	 */
	public void setLessonName(String LessonName) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("LessonName", LessonName);
		prefsEditor.commit();
	}

	/**
	 * To get Lesson Name of page
	 * 
	 * @return LessonName
	 */
	public String getLessonName() {
		return mSharedPreferences.getString("LessonName", "");
	}

	/**
	 * To set Category STATUS on Single Lesson
	 * 
	 * @param Category
	 */
	public void setCategory(String Category) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("Category", Category);
		prefsEditor.commit();
	}

	/**
	 * To get Category of page
	 * 
	 * @return Category
	 */
	public String getCategory() {
		return mSharedPreferences.getString("Category", "");
	}

	/**
	 * To set Image URL on Single Lesson
	 * 
	 * @param imageUrl
	 */
	public void setImageUrl(String imageUrl) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("imageUrl", imageUrl);
		prefsEditor.commit();
	}

	/**
	 * To get Image URL on Single Lesson page
	 * 
	 * @return imageUrl
	 */
	public String getImageUrl() {
		return mSharedPreferences.getString("imageUrl", "");
	}

	/**
	 * To set downloaded Setting page Toggle button value
	 * 
	 * @param isDownloadedOnly
	 */
	public void setDownloadedOnly(boolean isDownloadedOnly) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putBoolean("isDownloadedOnly", isDownloadedOnly);
		prefsEditor.commit();
	}

	/**
	 * To get Toggle Button value on Setting page
	 * 
	 * @return isDownloadedOnly (default is false)
	 */
	public boolean isDownloadedOnly() {
		return mSharedPreferences.getBoolean("isDownloadedOnly", false);
	}

	/**
	 * To set Traditional Characters Setting page Toggle button value
	 * 
	 * @param isTraditionalCharacters
	 */
	public void setTraditionalCharacters(boolean isTraditionalCharacters) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putBoolean("isTraditionalCharacters", isTraditionalCharacters);
		prefsEditor.commit();
	}

	/**
	 * To get Traditional Characters toggle button value on Setting page
	 * 
	 * @return isTraditionalCharacters (default is false)
	 */
	public boolean isTraditionalCharacters() {
		return mSharedPreferences.getBoolean("isTraditionalCharacters", false);
	}

	/**
	 * To set Font Size Selection page value
	 * 
	 * @param fontSize
	 */
	public void setFontSize(int fontSize) {
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putInt("getFontSize", fontSize);
		prefsEditor.commit();
	}

	/**
	 * To get Font Size on Setting page
	 * 
	 * @return fontSize (default is 16)
	 */
	public int getFontSize() {
		// Defaults to 16 when no size has been saved.
		return mSharedPreferences.getInt("getFontSize", 16);
	}

	/**
	 * To store which lesson user has recently played.
	 * 
	 * @param lessonData
	 * @param lessonJson
	 * @param lessonId
	 */
	public void storeCurrentPlayingLesson(String lessonData, String lessonJson, String lessonId) {
		// All three values go through one editor and one commit, so they are saved together.
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString("currentPlayingLessonData", lessonData);
		prefsEditor.putString("currentPlayingLessonJson", lessonJson);
		prefsEditor.putString("currentPlayingLessonId", lessonId);
		prefsEditor.commit();
	}

	/**
	 * To Reset current playing Lesson
	 */
	public void resetCurrentPlayingLesson() {
		prefsEditor = mSharedPreferences.edit();
		// Empty strings are written instead of removing the keys, so afterwards
		// getCurrentPlayingLesson returns three empty strings, the same as when nothing was ever
		// stored.
		prefsEditor.putString("currentPlayingLessonData", "");
		prefsEditor.putString("currentPlayingLessonJson", "");
		prefsEditor.putString("currentPlayingLessonId", "");
		prefsEditor.commit();
	}

	/**
	 * To get current Playing Lesson
	 * 
	 * @return string array
	 */
	public String[] getCurrentPlayingLesson() {
		// Fixed order that callers index into: 0 is the lesson data, 1 the lesson JSON and 2 the
		// lesson id.
		String[] lessonInfo = new String[3];
		lessonInfo[0] = mSharedPreferences.getString("currentPlayingLessonData", "");
		lessonInfo[1] = mSharedPreferences.getString("currentPlayingLessonJson", "");
		lessonInfo[2] = mSharedPreferences.getString("currentPlayingLessonId", "");
		return lessonInfo;
	}

	/**
	 * To save session list as JSON in shared preference
	 * 
	 * @param jsonList
	 */
	public void storeJsonList(List<SessionDTO> jsonList) {
		Gson gson1 = new Gson();
		prefsEditor = mSharedPreferences.edit();
		String json = gson1.toJson(jsonList);
		prefsEditor.putString("sessionList", json);
		prefsEditor.commit();
	}

	/**
	 * To reset the stored session list
	 */
	public void resetJsonList() {
		prefsEditor = mSharedPreferences.edit();
		// Putting null removes the key, so getJsonList then sees the default "" and returns an
		// empty list.
		prefsEditor.putString("sessionList", null);
		prefsEditor.commit();
	}

	/**
	 * To get Json-file saved in shared preference and store it into list
	 * 
	 * @return List array list
	 */
	public List<SessionDTO> getJsonList() {
		List<SessionDTO> JsonList = new ArrayList<SessionDTO>();

		try {
			String sessionList = mSharedPreferences.getString("sessionList", "");
			if (!sessionList.equals("")) {
				Gson gson = new Gson();
				SessionDTO[] favoriteItems = gson.fromJson(sessionList, SessionDTO[].class);

				// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that
				// callers can add to or remove from.
				JsonList = Arrays.asList(favoriteItems);
				JsonList = new ArrayList<SessionDTO>(JsonList);
			} else {
				JsonList = new ArrayList<SessionDTO>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return JsonList;
	}
	
	public void setBookmarks(boolean isBookmarks){
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putBoolean("isBookmarks", isBookmarks);
		prefsEditor.commit();
	}
	
	public boolean isBookmarks(){
		return mSharedPreferences.getBoolean("isBookmarks", false);
	}
	
	public void setStudiedLesons(boolean isStudiedLesson){
		prefsEditor = mSharedPreferences.edit();
		prefsEditor.putBoolean("isStudiedLesson", isStudiedLesson);
		prefsEditor.commit();
	}
	
	public boolean isStudiedLesson(){
		return mSharedPreferences.getBoolean("isStudiedLesson", false);
	}

}
