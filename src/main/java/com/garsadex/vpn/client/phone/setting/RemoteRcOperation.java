/*
 * Two constants, one for inserting and one for updating a remote host entry.
 */
package com.garsadex.vpn.client.phone.setting;

public enum RemoteRcOperation {
    remoteRcOperationInsert,
    remoteRcOperationUpdate
}
