/*
 * A single callback that receives the new wrong-attempt count.
 */
package com.garsadex.vpn.client.phone.activitylock;

public interface WrongTimesListener {
    void onWrongTimesChanged(int wrongTimes);
}
