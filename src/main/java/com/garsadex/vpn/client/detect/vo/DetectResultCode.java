/*
 * Task result holding a single integer code and nothing more.
 */
package com.garsadex.vpn.client.detect.vo;

import com.garsadex.vpn.client.detect.model.TaskResult;

public class DetectResultCode implements TaskResult {
    public int code;
}
