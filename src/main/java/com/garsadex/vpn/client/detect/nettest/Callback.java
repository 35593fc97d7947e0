/*
 * Single-method callback that receives one result of type T.
 */
package com.garsadex.vpn.client.detect.nettest;

public interface Callback<T> {
	public void onResult(T result);
}
