/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which no registry serves: the
 * callback that fills a row's menu. Only the members the app calls.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
