/*
 * Marker interface that bounds every task result and progress value type.
 */
package com.garsadex.vpn.client.detect.model;

public interface TaskResult {
}
