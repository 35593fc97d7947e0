/*
 * ListView for connection results that can add a header row of column labels and measures itself
 * to the full height of its content. The header is inflated from the same layout as the rows and
 * filled from DetectResultItem.COLUMN_LABELS in larger text, so its columns line up with the rows
 * written by DetectConnectionAdapter.
 */
package com.garsadex.vpn.client.detect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

/**
 * ClassName: (自定义ListView)<br/>
 */
public class DetectConnectionListView extends ListView
{
	Context context;

	public DetectConnectionListView(Context context)
	{
		this(context, null);
	}

	public DetectConnectionListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void addResultHeader()
	{
		// Each call adds another header, so calling it twice shows two label rows.
		addHeaderView(createHeaderView());
	}

	private View createHeaderView()
	{
		// The label order name, status, network, time, URL, IP matches the column order used in
		// DetectConnectionAdapter.bindRow.
		String[] lables = DetectResultItem.COLUMN_LABELS;
		LayoutInflater inflater = LayoutInflater.from(context);
		// 将XML转换为VIEW
		View row = inflater.inflate(R.layout.detect_connection_listview_item, this, false);

		// 获得每一个文本对象
		TextView nameTextView = (TextView) row.findViewById(R.id.item_table_column_name);
		// The header text is set to 16 sp, which is larger than the row text.
		nameTextView.setTextSize(16);
		nameTextView.setText(lables[0]);

		TextView statusTextView = (TextView) row.findViewById(R.id.item_table_column_status);
		statusTextView.setTextSize(16);
		statusTextView.setText(lables[1]);

		TextView networkTextView = (TextView) row.findViewById(R.id.item_table_column_network);
		networkTextView.setTextSize(16);
		networkTextView.setText(lables[2]);

		TextView useTimeView = (TextView) row.findViewById(R.id.item_table_column_use_time);
		useTimeView.setTextSize(16);
		useTimeView.setText(lables[3]);

		TextView urlView = (TextView) row.findViewById(R.id.item_table_column_url);
		urlView.setTextSize(16);
		urlView.setText(lables[4]);

		TextView addressView = (TextView) row.findViewById(R.id.item_table_column_address);
		addressView.setTextSize(16);
		addressView.setText(lables[5]);

		return row;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// AT_MOST with a huge height lets the list grow to the height of all its rows, so every
		// row shows inside a scrolling parent; shifting right by 2 keeps the size within the bits
		// MeasureSpec reserves for it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
