/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview): a ListView whose rows carry the
 * menu that the creator builds. The library reveals the menu when a row is swiped; this stand-in shows each
 * row's menu buttons at the row's end, so that a tap on one reaches the listener as a swipe-and-tap would.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Wraps each row of the app's adapter with the row's menu buttons. */
	private final class MenuAdapter implements ListAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			View content = inner.getView(position, null, row);
			row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			if (menuCreator != null) {
				final SwipeMenu menu = new SwipeMenu(getContext());
				menuCreator.create(menu);
				for (int i = 0; i < menu.getMenuItems().size(); i++) {
					SwipeMenuItem item = menu.getMenuItem(i);
					Button button = new Button(getContext());
					button.setText(item.getTitle());
					if (item.getBackground() != 0) {
						button.setBackgroundColor(getResources().getColor(item.getBackground(), null));
					}
					if (item.getIcon() != 0) {
						button.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
					}
					final int index = i;
					button.setOnClickListener(v -> {
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
					});
					button.setFocusable(false);
					row.addView(button, new LinearLayout.LayoutParams(
							item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			return row;
		}

		@Override public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }
		@Override public boolean isEnabled(int position) { return inner.isEnabled(position); }
		@Override public void registerDataSetObserver(DataSetObserver observer) { inner.registerDataSetObserver(observer); }
		@Override public void unregisterDataSetObserver(DataSetObserver observer) { inner.unregisterDataSetObserver(observer); }
		@Override public int getCount() { return inner.getCount(); }
		@Override public Object getItem(int position) { return inner.getItem(position); }
		@Override public long getItemId(int position) { return inner.getItemId(position); }
		@Override public boolean hasStableIds() { return inner.hasStableIds(); }
		@Override public int getItemViewType(int position) { return 0; }
		@Override public int getViewTypeCount() { return 1; }
		@Override public boolean isEmpty() { return inner.isEmpty(); }
	}
}
