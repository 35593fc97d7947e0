/*
 * Tells whether a connection target is a local or an internet resource; ConnectionInfo starts as
 * local.
 */
package com.garsadex.vpn.client.detect.vo;

public enum ResourceType {
    // 本地资源
    RESOURCE_TYPE_LOCAL,

    // 外网资源
    RESOURCE_TYPE_INTERNET,
}
