/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.garsadex.vpn.client.service.cache;

class ServiceMarker {
}
