/*
 * Listener type with its task fixed to ManagedTask and its results to NetTaskResult.
 */
package com.garsadex.vpn.client.detect.model;

public interface ManagedTaskListener extends TaskListener<ManagedTask, NetTaskResult> {
}
