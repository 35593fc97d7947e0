/*
 * Declares an empty package-private class with no members.
 */
package com.garsadex.vpn.client.service.manager;

class PlaceholderHolder {
}
