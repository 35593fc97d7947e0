/*
 * Marker subtype of Task with no members of its own; BaseTask implements it.
 */
package com.garsadex.vpn.client.detect.model;

public interface ManagedTask extends Task {
}
