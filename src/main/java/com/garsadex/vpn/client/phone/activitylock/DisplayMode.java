package com.garsadex.vpn.client.phone.activitylock;

/**
 * Which state the drawn pattern is currently shown in.
 */
public enum DisplayMode {
    Correct, // 匹配正确
    Animate, // 播放动画
    Wrong // 匹配错误
}
