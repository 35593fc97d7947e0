/*
 * An empty package-private class with no fields or methods.
 */
package com.garsadex.vpn.client.phone.activitylock;

class ActivityLockHolder {
}
