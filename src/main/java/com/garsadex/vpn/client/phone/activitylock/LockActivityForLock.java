/*
 * Same lock screen as LockActivity under its own class name, which onDestroy records.
 */
package com.garsadex.vpn.client.phone.activitylock;

public class LockActivityForLock extends LockActivity {
}
