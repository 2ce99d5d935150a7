/*
 * Holds a grid button's two ids and its label; only the label can change after construction,
 * through setTitle.
 */
package cn.com.calvonix.mlearn.adapter;

/**
 * One button of the home page's goto grid: its view id, icon and label.
 */
public class GotoModuleInfo {

	private int buttonId;
	private int iconId;
	private String title;

	public GotoModuleInfo(int buttonId, int iconId, String title) {
		this.buttonId = buttonId;
		this.iconId = iconId;
		this.title = title;
	}

	public int getButtonId() {
		return buttonId;
	}

	public int getIconId() {
		return iconId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
