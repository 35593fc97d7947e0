/*
 * ListView with a pull-down header for refreshing. While the list is at its top, a drag grows the
 * header by the finger's movement divided by pullRatio. setHeadViewHeight switches the header
 * between states 0 and 1 by its height. Releasing in state 1 calls startRefresh, which sets state
 * 2 and calls the callback. The caller ends a refresh with finishRefresh, which collapses the
 * header and clears both flags.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;

/**
* 下拉刷新的List View
*/
public class RefreshListView extends ListView {
    // 向下偏移的比例
    private float pullRatio = 2.3f;
    // 刷新的状态
    private boolean refreshing = false;
    // 是否拖动过
    private boolean pulled = false;
    // 下拉事件是否触发
    private boolean refreshEnabled = true;
    // 头视图
    private HeaderView headerView;

    // 按下时Y
    private float downY;

    // 上次Y
    private float lastY;

    // 拉动事件
    private RefreshCallback refreshListener;

    /**
     * 构造函数
     *
     * @param context
     *            域
     */
    public RefreshListView(Context context) {
        super(context);
        // The header is added during construction, before any adapter can be set.
        initViews(context);
    }

    /**
     * 初始化View
     *
     * @param context
     *            域
     */
    public void initViews(Context context) {
        headerView = new HeaderView(context);
        headerView.updateTime();
        // 列表项选择器
        setSelector(R.drawable.rcgrp_indicator);
        // 快速滚动
        setFastScrollEnabled(true);
        // 列表顶部边框
        setHeaderDividersEnabled(true);
        // Alpha 0 makes the cache color hint fully transparent.
        setCacheColorHint(Color.argb(0, 0, 0, 0));
        setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 隐藏分隔线
        setDividerHeight(0);
        addHeaderView(headerView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_CANCEL:
            break;

        case MotionEvent.ACTION_DOWN:
            // While refreshing, a new press is consumed here and does not reach ListView.
            if (!refreshing) {
                lastY = event.getY();
                downY = event.getY();
                break;
            }
            return true;

        case MotionEvent.ACTION_MOVE:
            // delta is the movement since the previous event, while the pulled flag compares
            // against the press point. Any drag more than 20 pixels below the press sets it.
            float delta = event.getY() - lastY;
            lastY = event.getY();
            if ((event.getY() - downY) > 20) {
                pulled = true;
            }
            // The drag resizes the header only at the top of the list and only while state 2 is
            // not set.
            if (headerView.getSTATE() != 2) {
                if (getFirstVisiblePosition() == 0) {// 如果是向上滚动，要先滚动页面
                    // If the header height would go below 0, break lets ListView scroll instead.
                    // Example: a delta of -46 gives -20, and with a head height of 10 the sum is
                    // -10, so the list scrolls.
                    if ((delta / pullRatio) + headerView.getHeadHeight() < 0) {
                        break;
                    }
                    if (refreshEnabled) {// 如果拉动控制开关打开
                        // Example: a 46-pixel move with the 2.3 ratio grows the header by 20
                        // pixels.
                        setHeadViewHeight(delta / pullRatio);// 拉动头视图y偏移
                    }
                    // The event is consumed even when refreshEnabled is false, so the list does
                    // not scroll at its top during a downward drag.
                    return true;// 消费事件
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            // On release, state 0 shrinks the header by its full view height and state 1 begins a
            // refresh. Every case still passes the event to ListView.
            switch (headerView.getSTATE()) {
            case 0:// 还没拉到刷新临界值
                // 弹回原位置
                setHeadViewHeight(-headerView.getHeight());
                return super.onTouchEvent(event);

            // 拉到刷新临界值
            case 1:
                startRefresh();
                refreshing = true;
                return super.onTouchEvent(event);

            default:
                return super.onTouchEvent(event);
            }

        default:
            break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 正在加载
     *
     * @return true：正在加载
     */
    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 是否已经拖动过了
     *
     * @return true: 拖动过了
     */
    public boolean consumePulledFlag() {
        // Returns whether a drag of more than 20 pixels happened since the last call or the last
        // finishRefresh, and clears the flag.
        boolean flag = pulled;
        pulled = false;
        return flag;
    }

    /**
     * 调整头视图顶端的Y偏移
     *
     * @param upOffset
     *            上下偏移值
     */
    public void setHeadViewHeight(float upOffset) {
        // The new head height is the old height plus the offset. The state is derived again unless
        // state 2 is set: a layout taller than 80 gives 1, 1 to 80 gives 0, and 0 leaves the state
        // unchanged.
        headerView.setHeaderViewHeight((int) (headerView.getHeadHeight() + upOffset));// 头视图y偏移
        if (headerView.getSTATE() != 2) {
            // 根据偏移新的高度设置状态
            if ((headerView.getLinearLayout().getHeight()) > 80) {
                headerView.setState((byte) 1);
            } else if (headerView.getLinearLayout().getHeight() > 0) {
                headerView.setState((byte) 0);
            }
        }
    }

    /**
     * 触发刷新
     */
    public void startRefresh() {
        headerView.setState((byte) 2);
        // The offset of 80 minus the current height leaves the header at 80; for example, 130 plus
        // -50. Because state 2 is already set, this resize does not change the state.
        setHeadViewHeight(80 - headerView.getHeadHeight());
        if (refreshListener != null) {
            refreshListener.onLeave();
        }
    }

    /**
     * 完成刷新
     *
     * @param showTime
     *            显示刷新时间
     */
    public void finishRefresh(boolean showTime) {
        // The state is reset first, so the resize below is not blocked by the state-2 check.
        headerView.setState((byte) 0);
        if (showTime) {
            headerView.updateTime();
        }
        // Adding minus the current height brings the head height to 0.
        setHeadViewHeight(-headerView.getHeadHeight());
        refreshing = false;
        pulled = false;
    }

    /**
     * @return the headerView
     */
    public HeaderView getHeaderView() {
        return headerView;
    }

    /**
     * set the headerView
     */
    public void setHeaderView(HeaderView headerView) {
        this.headerView = headerView;
    }

    public RefreshCallback getOnRersh() {
        return refreshListener;
    }

    /**
     * Without a callback, startRefresh still shows the refreshing header.
     */
    public void setOnRersh(RefreshCallback refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * When false, drags at the top are still consumed, but the header does not move.
     */
    public void setRefreshEnable(boolean refreshEnable) {
        refreshEnabled = refreshEnable;
    }

    public boolean getRefreshEnable() {
        return refreshEnabled;
    }
}
