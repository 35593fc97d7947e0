/*
 * Declares an empty package-private class with no members.
 */
package com.garsadex.vpn.client.service.auth.task;

class AuthTypeSwitchMap {
}
