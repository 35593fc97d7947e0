/*
 * Minimal task contract of a name, execute and cancel, implemented by AbstractTask.
 */
package com.garsadex.vpn.client.detect.model;

public interface Task {
	public String getName();
	public void execute();
	public void cancel();
}
