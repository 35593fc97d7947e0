/*
 * Callback pair that Foreground runs when the app changes between foreground and background.
 */
package com.garsadex.vpn.client.awork.foreground;

public interface ForegroundListener
{

	public abstract void onBecameForeground();

	public abstract void onWentBackground();
}
