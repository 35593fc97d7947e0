/*
 * Builds the file-manager home list and opens the browser activity for the tapped row. On every
 * resume, refreshItems rebuilds the shared items list in a fixed order: recent, local, any private
 * and public storage rows from the configured remote paths, and a transfer row last when transfers
 * exist. onItemClick relies on that order to map positions to screens. A timer started from
 * initViews repeatedly runs a task created with this activity, while updateProgramBadge shows the
 * number of active remote sessions on the program button. While the activity is resumed, the
 * transfer broadcast receiver carries a listener bound to it, and onPause unregisters it.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.phone.easyfile.data.EsTransferBroadReciver;
import com.garsadex.vpn.client.phone.easyfile.data.FileCategoryAdapter;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileOperation;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.ui.BadgeDrawable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

public class EsFileManagerActivity extends BaseActivity implements
								AdapterView.OnItemClickListener
{
	/**
	 * Rows shown by the list, rebuilt in place by refreshItems; onItemClick decodes their position
	 * order.
	 */
	private ArrayList<FileOperation> items = new ArrayList<FileOperation>();
	
	private ListView  listView = null;
    private BaseAdapter adapter = null;
    protected ImageView programListButton = null;
    
    /**
     * 会话数为0或大于0时，会更新显示
     */
    private BadgeDrawable badgeDrawable;
    /**
     * -1 can never equal a session count, so after a reset the next badge update always applies.
     */
    private int lastProgramCount = -1;
    /**
     * refreshItems sets this when it adds a private row, and onItemClick uses it to decide whether
     * position 2 is the private folder.
     */
    private boolean hasPrivateFolder = false;
    private Timer refreshTimer = null;
    protected EsTransferBroadReciver transferReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.es_file_manager);
		TransferFM.getInstance().initContext(this);
		initViews();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		refreshItems();
		
		setTitle(null);
		
		transferReceiver = EsTransferBroadReciver.getInstance();
    	// Each resume sets a fresh listener and then registers the receiver; onPause unregisters
    	// it, so the two calls must stay paired.
    	transferReceiver.setListener(new FileManagerTransferListener(this));
        IntentFilter mFilter = new IntentFilter("com.garsadex.efs.transfer");
        EasyFileUtils.registerAppReceiver(this, transferReceiver, mFilter);
	}
	
	@Override
	protected void onPause()
	{
		((ResourceTabActivity) getParent()).setUserNote(null);
		unregisterReceiver(transferReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (refreshTimer != null)
		{
			// Cancelling stops further runs of the refresh task, and purge drops cancelled tasks
			// from the timer queue.
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
		
		super.onDestroy();
		
	}
	
	public void initViews()
    {
		listView = (ListView) this.findViewById(R.id.file_manager);
		
		adapter = new FileCategoryAdapter(this, items);
    	
    	listView.setOnItemClickListener(this);
    	
    	listView.setAdapter(adapter);
    	
    	Resources resources = this.getResources();
    	programListButton = (ImageView) findViewById(R.id.btn_program_list);
		badgeDrawable = new BadgeDrawable(this,
				resources.getDrawable(R.drawable.btn_session_home),
				resources.getDrawable(R.drawable.redpoint));
		badgeDrawable.setOffsetDp(7, 7);
		badgeDrawable.setBadgeVisible(false);
		
		programListButton.setImageDrawable(badgeDrawable);
		startRefreshTimer();
		
		programListButton
				.setOnClickListener(new ProgramButtonClickListener(this));
    }
	
	private void startRefreshTimer()
	{
		// Reset so the badge is applied at once, before the timer's first run one second later.
		lastProgramCount = -1;
		updateProgramBadge();
		refreshTimer = new Timer("Program Counter Refresh Timer");
		// First run after 1000 ms and then every 1000 ms, on the timer's own thread.
		refreshTimer.schedule(new RefreshTimerTask(this), 1000, 1000);
	}
	
	final void updateProgramBadge()
	{
		int count = RdpManager.getInstance().countActiveSessions();
		// The views change only when the count differs from lastProgramCount; zero sessions hide
		// the button, and any other count shows it with that number as the badge.
		if (count != lastProgramCount)
		{
			if (count == 0)
			{
				badgeDrawable.setBadgeVisible(false);
				programListButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				badgeDrawable.setBadgeVisible(true);
				badgeDrawable.setCount(count);
				programListButton.setVisibility(View.VISIBLE);
			}
			programListButton.invalidate();
		}
	}
    
	final void refreshItems() 
    {
		// The list is cleared and rebuilt rather than patched, so rows from an earlier resume
		// never remain.
		items.clear();
		hasPrivateFolder = false;
        
        FileOperation recent = new FileOperation();
        recent.setPath(getString(R.string.file_recent));
        recent.setType("es_recent");
        items.add(recent);
        
        FileOperation local = new FileOperation();
        local.setPath(getString(R.string.file_local));
        local.setType("es_local");
        items.add(local);
        
        ArrayList<Map<String,Object>> list = SystemConfiguration.getInstance().getRemoteAppPaths();
        // Remote storage rows are added only when the path list exists, the login is not offline
        // and the version check passes.
        if(list != null && !SettingManager.getInstance().isOfflineLogin() &&
                SystemConfiguration.getInstance().isVersionAtLeast10()){
        	int l = 0;
        	for (int j=0;j< list.size();j++) {
            	Map<String,Object> map = list.get(j);
    			// Maps without an isPrivatePath entry, or with a value other than "true" or
    			// "false", add no row.
    			if (map != null && map.get("isPrivatePath") != null) {
    				//私有目录
    				if(map.get("isPrivatePath").equals("true")){
    					FileOperation privateFile = new FileOperation();
    					privateFile.setPath(getString(R.string.file_private));
    					privateFile.setType("es_prvate");
    					privateFile.setName((String)(String)map.get("text"));
    					
    					String storage_id = (String)map.get("storage_id");
    					// storage_id and storage_control must be numeric when present, because
    					// Integer.parseInt throws on anything else; without a control value the
    					// row is not added.
    					if(storage_id != null && !storage_id.equals("")){
    						privateFile.setIndex(Integer.parseInt(storage_id));
    					}
    					
    					String storage_control = (String)map.get("storage_control");
    					if(storage_control != null && !storage_control.equals("")){
    						privateFile.setState(Integer.parseInt(storage_control));
    						items.add(privateFile);
    						// l records that a private row was added earlier in the loop, which
    						// changes the public label rule below.
    						l = 1;
    						hasPrivateFolder = true;
    					}
    				//共享目录	
    				}else if(map.get("isPrivatePath").equals("false")){
    					FileOperation publicFile = new FileOperation();
    					
    					int i = map.get("text").toString().lastIndexOf("\\");
    					// A public row gets the text after its last backslash in parentheses only
    					// when a backslash exists and the list size minus l is not 1. For example,
    					// two public paths ending in "\A" and "\B" get labels with "(A)" and
    					// "(B)", while one private plus one public path gives the plain label.
    					if(i != -1 && (list.size()-l) != 1){
    						publicFile.setPath(getString(R.string.file_public)+ "(" + map.get("text").toString().substring(i+1) + ")");
    					}else{
    						publicFile.setPath(getString(R.string.file_public));
    					}
    					
        				// The name stores the isPrivatePath text, which is "false" here, not the
        				// display text.
        				publicFile.setName(map.get("isPrivatePath").toString());
        				publicFile.setType("es_public");
        				
        				String storage_id = (String)map.get("storage_id");
    					if(storage_id != null && !storage_id.equals("")){
    						publicFile.setIndex(Integer.parseInt(storage_id));
    					}
    					
    					String storage_control = (String)map.get("storage_control");
    					if(storage_control != null && !storage_control.equals("")){
    						publicFile.setState(Integer.parseInt(storage_control));
    						items.add(publicFile);
    					}
    				}
    			}
    		}
        }
        
        int count = 0;
        ArrayList<FileEntry> transferList = SettingManager.getInstance().getTransferList();
        if (transferList != null  && !SettingManager.getInstance().isOfflineLogin() &&
                SystemConfiguration.getInstance().isVersionAtLeast10()) {
        	
        	for (int i = 0; i < transferList.size(); i++) {
    			// The transfer row's count includes only entries whose metadata index is not 2.
    			if (transferList.get(i).getMetadata().getIndex() != 2) {
    				count++;
    			}
    		}
        	
        	// The transfer row is always added last, which onItemClick depends on.
        	if (transferList.size() != 0) {
        		FileOperation transferItemEntry = new FileOperation();
    			transferItemEntry.setPath(getString(R.string.file_tranction));
    			transferItemEntry.setType("es_transfer");
    			transferItemEntry.setCount(count);
    			items.add(transferItemEntry);
    		}
		}
        // Replaces the adapter set in initViews with one over the rebuilt items.
        adapter = new FileCategoryAdapter(this, items);
		listView.setOnItemClickListener(this);
    	listView.setAdapter(adapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
		((ResourceTabActivity) getParent()).setServerAddress(null);
		// Positions 0 and 1 are always recent and local. The last position opens transfers only
		// when the transfer list is non-empty, and position 2 opens the private folder only when
		// hasPrivateFolder is set. Every other row opens the public browser.
		if (position == 0) 
		{
			Intent intent = new Intent();
        	intent.setClass(this, EsRecentFileActivity.class);
        	this.startActivity(intent);
		} 
		else if (position == 1) 
		{
			Intent intent = new Intent();
        	intent.setClass(this, EsLocalFileActivity.class);
        	this.startActivity(intent);
		} 
		else if (position == items.size() - 1 && SettingManager.getInstance().getTransferList().size() > 0)
		{
			Intent intent = new Intent();
        	intent.setClass(this, EsTransferFileActivity.class);
        	this.startActivity(intent);
		}
		else if (position == 2 && hasPrivateFolder) 
		{
			Intent intent = new Intent();
        	intent.setClass(this, EsPersonalFileActivity.class);
        	// The storage id and control come from the row's index and state as parsed in
        	// refreshItems; rows added without a storage id keep FileOperation's default index.
        	intent.putExtra("storage_id", items.get(position).getIndex());
        	intent.putExtra("storage_control", items.get(position).getState());
        	this.startActivity(intent);
		}
		else 
		{
			Intent intent = new Intent();
			intent.setClass(this, EsPublicFileActivity.class);
        	intent.putExtra("storage_id", items.get(position).getIndex());
        	intent.putExtra("storage_control", items.get(position).getState());
        	this.startActivity(intent);
		}
	}
}
