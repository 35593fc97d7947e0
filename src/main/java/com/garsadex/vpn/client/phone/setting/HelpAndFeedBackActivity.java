/*
 * Shows a help screen with a fixed list of question and answer pairs and an advice button. When
 * the VPN state reports none it restarts to the entry screen. Otherwise it sets up the title bar,
 * binds the list and button, fills the list and wires the listeners. Tapping a row records its
 * position and asks the adapter to redraw.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;

public class HelpAndFeedBackActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private ListView helpListView;
	private List<String[]> helpItems;
	HelpListAdapter helpAdapter;
	private Button adviceButton;
	/**
	 * Position of the last tapped row; it is -1 before any tap.
	 */
	int selectedPosition = -1;
	Handler handler = new HelpHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (CommonUtils.isVpnStateNone())
		{
			// 发生过崩溃，重新启动
			super.onCreate(null);
			Log.logDebug("HelpAndFeedBackActivity", "aWork has crash. so restart");
			CommonUtils.restartToEntry(this);
		}
		else
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_help_and_feedback);
	
			initTitleBar();
	
			bindViews();
	
			loadHelpItems();
	
			setListeners();
		}
	}

	private void initTitleBar()
	{
		// 标题栏设置
		TitleBarBuilder titleBar = new TitleBarBuilder(this);
		titleBar.setLeftImage(R.drawable.back).setTitle(getString(R.string.help_and_feedback)).setLeftClickListener(new HelpBackListener(this));
	}

	private void bindViews()
	{
		helpListView = (ListView) findViewById(R.id.lv_help);
		adviceButton = (Button) findViewById(R.id.btn_advice_and_feedback);
	}
	
	/**
	 * Each entry is a two-element array with the question first and the answer second, and three
	 * of the four answers are placeholder text. On the first call the adapter is created and set
	 * on the list view. If an adapter already exists, it is only notified.
	 */
	private void loadHelpItems()
	{
		helpItems = new ArrayList<String[]>();
		
		String[] item1 = new String[] { 
				getString(R.string.how_to_put_resources_on_the_desktop),
				getString(R.string.open_application_to_click_on_the_resource_list)
				};
		String[] item2 = new String[] { 
				getString(R.string.how_to_set_your_own_image_to_wallpaper),
				"暂无" };
		String[] item3 = new String[] { 
				getString(R.string.how_to_change_the_server),
				"暂无" };
		String[] item4 = new String[] { 
				getString(R.string.how_to_create_a_new_page_in_the_workspace),
				"暂无" };

		helpItems.add(item1);
		helpItems.add(item2);
		helpItems.add(item3);
		helpItems.add(item4);
		
		if (null == helpAdapter)
		{
			helpAdapter = new HelpListAdapter(this, this, helpItems);
			helpListView.setAdapter(helpAdapter);
		}
		else
		{
			helpAdapter.notifyDataSetChanged();
		}
	}
	
	private void setListeners()
	{
		helpListView.setOnItemClickListener(this);
		adviceButton.setOnClickListener(new AdviceClickListener(this));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position is stored first, then the adapter is notified so its rows redraw after the
		// change.
		selectedPosition = position;
		
		helpAdapter.notifyDataSetChanged();
	}
}
