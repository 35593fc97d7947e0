/*
 * Result contract for BaseTask subclasses: a list of DetectResultGroup items that can be cleared.
 */
package com.garsadex.vpn.client.detect.model;

import com.garsadex.vpn.client.detect.DetectResultGroup;

import java.util.List;

public interface NetTaskResult extends TaskResult {
	public List<DetectResultGroup> getItems();
	public void clear();
}
