/*
 * Holds the single CallbackRegistry, created when this class is first initialized.
 */
package com.garsadex.vpn.client.detect.nettest;

class InstanceHolder {
	final static CallbackRegistry INSTANCE = new CallbackRegistry();
}
