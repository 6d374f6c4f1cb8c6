package com.galderen.app.dto;

/**
 * One pager tab: the id sent to the server and the name shown as its title.
 */
public class TabItemDTO {
	String id = "";
	String name = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
