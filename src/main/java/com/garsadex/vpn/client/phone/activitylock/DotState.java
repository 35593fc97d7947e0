/*
 * Mutable per-dot drawing state that the animation listeners in this package write before
 * invalidating the view.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.animation.ValueAnimator;

public class DotState {

    public float radius; // 半径
    public float scale = 1.0f; // 比例
    public float rotation = 0; // 旋转
    public float alpha = 1; // 透明度
    public float translationX = Float.MIN_VALUE; // X位移
    public float translationY = Float.MIN_VALUE; // Y位移
    public ValueAnimator animator; // 动画
}
