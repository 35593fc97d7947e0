/*
 * Data holder for one PreferenceAdapter row: type picks the layout, title and optional summary are
 * displayed, checked sets the checkbox, and id is what findById matches.
 */
package com.garsadex.vpn.client.phone;

public class PreferenceItem {
	public int type;
	public String title;
	public String summary;
	public boolean checked;
	public int id;

	/**
	 * With this constructor the summary is null, so the adapter hides the summary view.
	 */
	public PreferenceItem(int type, String title, boolean checked, int id) {
		this.type = type;
		this.title = title;
		this.summary = null;
		this.checked = checked;
		this.id = id;
	}

	public PreferenceItem(int type, String title, String summary, boolean checked, int id) {
		this.type = type;
		this.title = title;
		this.summary = summary;
		this.checked = checked;
		this.id = id;
	}
}
