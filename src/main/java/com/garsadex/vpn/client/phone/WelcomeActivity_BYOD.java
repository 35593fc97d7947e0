/*
 * Adds nothing; reuses WelcomeActivity's launch routing under a separate class name.
 */
package com.garsadex.vpn.client.phone;

public class WelcomeActivity_BYOD extends WelcomeActivity {

}
