package com.garsadex.vpn.client.phone.mdm;

/**
 * callback interface 
 */
public interface HomeKeyCallback {
	/**
	 * Press the HOME button
	 */
	public void onHomeKeyPressed();
	
	/**
	 * Recent apps requested
	 */
	public void onRecentAppsPressed();

	/**
	 * Assistant requested
	 */
	public void onAssistPressed();
}
