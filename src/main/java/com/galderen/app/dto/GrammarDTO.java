/*
 * A holder for one grammar record, with one string field per key and a list of GrammarSubDTO
 * sentences. Only success, message, name, introduction and the sentence list can be read back
 * through getters; the other fields are written by their setters and have no getter in this class.
 * No setter checks or changes its value.
 */
package com.galderen.app.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One grammar point of a lesson with its example sentences. Text fields default to "" and
 * the sentence list to an empty list.
 */
public class GrammarDTO {
	/**
	 * The status and message of the answer that carried this record sit beside the record's own
	 * fields.
	 */
	String success = "";
	String message = "";
	String summary = "";
	String display_sort = "";
	String image = "";
	String level_id = "";
	String grammar_id = "";
	String level_name = "";
	String display_layer = "";
	String update_time = "";
	/**
	 * Like every text field here, these are kept as the raw strings set on them, with no parsing
	 * into numbers or dates.
	 */
	String tree = "";
	String related_grammar = "";
	String name = "";
	String path = "";
	String create_time = "";
	String display_type = "";
	String production_id = "";
	String introduction = "";
	String parent_id = "";
	/**
	 * getSentencesList hands out this same list, so items added through it change this object.
	 */
	List<GrammarSubDTO> sentencesList = new ArrayList<GrammarSubDTO>();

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

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setDisplay_sort(String display_sort) {
		this.display_sort = display_sort;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLevel_id(String level_id) {
		this.level_id = level_id;
	}

	public void setGrammar_id(String grammar_id) {
		this.grammar_id = grammar_id;
	}

	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}

	public void setDisplay_layer(String display_layer) {
		this.display_layer = display_layer;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setTree(String tree) {
		this.tree = tree;
	}

	public void setRelated_grammar(String related_grammar) {
		this.related_grammar = related_grammar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setDisplay_type(String display_type) {
		this.display_type = display_type;
	}

	public void setProduction_id(String production_id) {
		this.production_id = production_id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public List<GrammarSubDTO> getSentencesList() {
		return sentencesList;
	}

	/**
	 * Stores the list it is given, not a copy, and accepts null, which then replaces the empty
	 * default.
	 */
	public void setSentencesList(List<GrammarSubDTO> sentencesList) {
		this.sentencesList = sentencesList;
	}
}
