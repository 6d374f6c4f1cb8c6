/*
 * Holds one grammar sentence record as strings defaulting to empty, plus a list of CommonDTO word
 * entries attached to it. The text appears in several forms: source and target, the variants
 * source_t, source_trad and target_trad, an annotated target and pinyin. Audio comes as separate
 * strings for source, target and a general audio field. Flags and times such as is_correct,
 * create_time and update_time are kept as raw strings, so callers compare text rather than
 * booleans or dates.
 */
package com.galderen.app.dto;

import java.util.ArrayList;
import java.util.List;

public class GrammarSubDTO{
	
	/**
	 * As in CommonDTO, the field declarations come after the accessors; their initializers still
	 * run at construction, so every getter returns an empty string before any setter is called.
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
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public String getGrammar_sentence_id() {
		return grammar_sentence_id;
	}
	public void setGrammar_sentence_id(String grammar_sentence_id) {
		this.grammar_sentence_id = grammar_sentence_id;
	}
	public String getDisplay_sort() {
		return display_sort;
	}
	public void setDisplay_sort(String display_sort) {
		this.display_sort = display_sort;
	}
	public String getSource_t() {
		// Both source_t and source_trad exist with separate accessors; setting one leaves the
		// other unchanged.
		return source_t;
	}
	public void setSource_t(String source_t) {
		this.source_t = source_t;
	}
	public String getGrammar_block_id() {
		return grammar_block_id;
	}
	public void setGrammar_block_id(String grammar_block_id) {
		this.grammar_block_id = grammar_block_id;
	}
	public String getGrammar_id() {
		return grammar_id;
	}
	public void setGrammar_id(String grammar_id) {
		this.grammar_id = grammar_id;
	}
	public String getTarget_audio() {
		return target_audio;
	}
	public void setTarget_audio(String target_audio) {
		this.target_audio = target_audio;
	}
	public String getTarget_trad() {
		return target_trad;
	}
	public void setTarget_trad(String target_trad) {
		this.target_trad = target_trad;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTarget_annotate() {
		return target_annotate;
	}
	public void setTarget_annotate(String target_annotate) {
		this.target_annotate = target_annotate;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	/**
	 * Returns the stored text as is; any test of correctness must compare strings, since no
	 * boolean form is kept.
	 */
	public String getIs_correct() {
		return is_correct;
	}
	public void setIs_correct(String is_correct) {
		this.is_correct = is_correct;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getSource_trad() {
		return source_trad;
	}
	public void setSource_trad(String source_trad) {
		this.source_trad = source_trad;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getSource_audio() {
		return source_audio;
	}
	public void setSource_audio(String source_audio) {
		this.source_audio = source_audio;
	}
	String message = "";
	String summary = "";
	String audio = "";
	String grammar_sentence_id = "";
	String display_sort = "";
	String source_t = "";
	String grammar_block_id = "";
	String grammar_id = "";
	String target_audio = "";
	String target_trad = "";
	String source = "";
	String update_time = "";
	String description = "";
	String target_annotate = "";
	String target = "";
	String is_correct = "";
	String create_time = "";
	String source_trad = "";
	String tips = "";
	String pinyin = "";
	String source_audio = "";
	/**
	 * Returns the live list, not a copy, so adding to the result changes this object.
	 */
	public List<CommonDTO> getWordsList() {
		return wordsList;
	}
	public void setWordsList(List<CommonDTO> wordsList) {
		this.wordsList = wordsList;
	}
	/**
	 * Starts empty, so getWordsList returns a list unless a caller sets null; the setter stores
	 * the given reference.
	 */
	List<CommonDTO> wordsList = new ArrayList<CommonDTO>();
}
