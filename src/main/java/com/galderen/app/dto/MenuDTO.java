package com.galderen.app.dto;

/**
 * One drawer or font-size row: its label, its icon resource and whether it is checked.
 */
public class MenuDTO {
	String menu = "";
	int image = 0;
	boolean checked = false;

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
