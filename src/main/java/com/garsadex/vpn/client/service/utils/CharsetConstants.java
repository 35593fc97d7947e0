/*
 * Holds a shared UTF-8 Charset constant so callers need not look it up by name.
 */
package com.garsadex.vpn.client.service.utils;

import java.nio.charset.Charset;

/**
 * 字符编码预制常量。
 */
public interface CharsetConstants {
    Charset UTF8 = Charset.forName("UTF-8");

}
