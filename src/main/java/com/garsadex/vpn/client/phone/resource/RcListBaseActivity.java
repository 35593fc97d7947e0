/*
 * Base activity for resource lists. It binds the list view to an RcListAdapter and offers
 * favorites through a long-press context menu. For each resource, it picks a ResourceVisitor from
 * the resource's type and svc fields, and it routes remote desktop resources to the matching
 * configuration screen. It also builds the username dialog and writes the entered credentials into
 * SettingManager. Loaded icons are placed into grid or list image views found by tag. Other
 * classes in the package reach its private dialog and credential methods through the static call
 * bridges. onDestroy stops the refresh timer and detaches the icon loader.
 */
package com.garsadex.vpn.client.phone.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.phone.setting.RemoteAddHostTipsActivity;
import com.garsadex.vpn.client.phone.setting.RemoteRcConfActivity;
import com.garsadex.vpn.client.phone.setting.RemoteRcConfListActivity;
import com.garsadex.vpn.client.phone.setting.RemoteRcOperation;
import com.garsadex.vpn.client.rdp.RdpCallback;
import com.garsadex.vpn.client.service.connection.IconCallback;
import com.garsadex.vpn.client.service.connection.IconLoader;
import com.garsadex.vpn.client.service.connection.PptpVisitor;
import com.garsadex.vpn.client.service.connection.RdpVisitor;
import com.garsadex.vpn.client.service.connection.ResourceVisitor;
import com.garsadex.vpn.client.service.connection.WebResourceVisitor;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RcListBaseActivity extends RcBaseActivity implements IconCallback
{
	/**
	 * When true, long-pressing a row adds no favorite entries to the context menu.
	 */
	public boolean inFavoriteMode = false;
	
	/**
	 * Static, so one flag is shared by every instance of this class and its subclasses.
	 */
	protected static boolean sLoading = false;

	protected ScrollLayout scrollLayout = null;

	protected LinearLayout groupLayout = null;

	/**
	 * Icon loader whose callback is cleared and whose reference is dropped in onDestroy.
	 */
	IconLoader sessionManager;

	Handler handler = new RcListBaseHandler( this );

	/**
	 * Key of the chosen resource; "-1" marks no selection. showRootDeniedDialog and
	 * prepareUsernameDialog look this key up in ResourceManager.
	 */
	String selectedKey = "-1";

	/**
	 * One visitor per resource type, created lazily by getServiceForMap and reused for every later
	 * resource of that type.
	 */
	private ResourceVisitor typeTwoService, typeOneService, typeZeroService;

	/**
	 * Sent as the focusUserName extra to the next configuration screen and then reset to false, so
	 * it affects a single launch only.
	 */
	private boolean focusUserName = false;

	/**
	 * Static bridges that let other classes in this package call the activity's private methods.
	 */
	static Map callWithCredentials( RcListBaseActivity activity, Map map, String username, String password )
	{
		return activity.withCredentials( map, username, password );
	}

	static void callShowRootDeniedDialog( RcListBaseActivity activity )
	{
		activity.showRootDeniedDialog();
	}

	static void callSaveUsername( RcListBaseActivity activity, String hostId, String username, String password )
	{
		activity.saveUsername( hostId, username, password );
	}

	static void callShowUsernameDialog( RcListBaseActivity activity )
	{
		activity.showUsernameDialog();
	}

	public void refreshList()
	{
		// listView stays null until initListView finds rcListView, so a refresh before then does
		// nothing.
		if ( listView != null )
		{
			BaseAdapter adapter = ( BaseAdapter ) listView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	private ArrayList< Map< String, Object >> listData = null;

	/* Build resource list, and record the list so it can be refreshed later */
	protected void initListView( ArrayList< Map< String, Object >> data )
	{
		listData = data;

		listView = ( ListView ) findViewById( R.id.rcListView );
		if ( null != listView )
		{
			adapter = new RcListAdapter( this, this, data );
			listView.setAdapter( adapter );
			listView.setOnItemClickListener( new RcListItemClickListener( this ) );
			// Long-presses then go through onCreateContextMenu and onContextItemSelected below.
			registerForContextMenu( listView );
		}
	}

	public ListView getListView()
	{
		return listView;
	}

	@Override
	protected Dialog onCreateDialog( int id )
	{
		AlertDialog.Builder builder = null;
		Dialog dialog = null;

		// Id 3 tells the user the resource cannot be opened in a browser, id 4 is the username
		// dialog, and any other id goes to the superclass.
		switch ( id )
		{
			case 3:
				builder = new AlertDialog.Builder( this );
				builder.setTitle( getString( R.string.rcnav_cannot_visit ) );
				builder.setMessage( R.string.rcnav_cannot_visit_by_browser );
				builder.setPositiveButton( R.string.ok, null );
				dialog = builder.create();
				break;

			case 4:
				dialog = createUsernameDialog();
				break;

			default:
				dialog = super.onCreateDialog( id );
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		// Android calls this before every showing, while onCreateDialog builds each dialog once,
		// so the username dialog is reset here each time.
		switch ( id )
		{
			case 4:
				prepareUsernameDialog( dialog );
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		if ( refreshTimer != null )
		{
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}

		if ( sessionManager != null )
		{
			sessionManager.clearCallback();
			sessionManager = null;
		}

		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, v, menuInfo );
		if ( !inFavoriteMode )
		{
			ResourceManager rm = ResourceManager.getInstance();
			AdapterView.AdapterContextMenuInfo info = ( AdapterView.AdapterContextMenuInfo ) menuInfo;
			ListView lv = ( ListView ) v;
			Map< String, Object > rc = ( Map< String, Object > ) lv.getItemAtPosition( info.position );

			menu.setHeaderTitle( ( String ) rc.get( "name" ) );

			// Ids 1 (add) and 2 (remove) must match those checked in onContextItemSelected; only
			// one of them is offered, depending on whether the row is already a favorite.
			if ( rm.isFavorite( rc ) )
				menu.add( 0, 2, 0, R.string.menu_remove_favorite );
			else
				menu.add( 0, 1, 0, R.string.menu_add_favorite );
		}
	}

	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		boolean ret = false;
		ResourceManager rm = ResourceManager.getInstance();
		AdapterView.AdapterContextMenuInfo info = ( AdapterView.AdapterContextMenuInfo ) item.getMenuInfo();
		Map< String, Object > rc = ( Map< String, Object > ) listView.getItemAtPosition( info.position );

		if ( item.getItemId() == 1 )
		{
			ArrayList< Map< String, Object >> favorites = rm.getFavorites();
			// Favorites are capped at 64: at 64 or more, only a toast naming the limit appears and
			// nothing is added.
			if ( favorites.size() >= 64 )
				Toast.makeText( this, getString( R.string.favorite_limit, 64 ), Toast.LENGTH_SHORT )
						.show();
			else
			{
				rm.addFavorite( rc );
				Toast.makeText( this, R.string.favorite_success, Toast.LENGTH_SHORT ).show();
			}
			// Returning true marks the item as handled, so the superclass is not consulted.
			ret = true;
		}
		else if ( item.getItemId() == 2 )
		{
			rm.removeFavorite( rc );
			Toast.makeText( this, R.string.unfavorite_success, Toast.LENGTH_SHORT ).show();
			ret = true;
		}
		else
			ret = super.onContextItemSelected( item );

		return ret;
	}

	/**
	 * Get corresponding service for specified <code>resource</code>
	 * 
	 * @param resource
	 *            a map representing a resource
	 * @return service can access the <code>resource</code>
	 */
	public ResourceVisitor getServiceForMap( Map< String, Object > resource )
	{
		// type must be a numeric string and svc must be non-null, or parseInt or toString throws.
		int type = Integer.parseInt( ( String ) resource.get( "type" ) );
		String svcName = resource.get( "svc" ).toString().toLowerCase();
		ResourceVisitor dest = null;

		// Type 2 gives a PptpVisitor, and type 0 gives a WebResourceVisitor. Type 1 gives an
		// RdpVisitor only for the four remote desktop services; every other case returns null.
		if ( 2 == type )
		{
			if ( typeTwoService == null )
				typeTwoService = new PptpVisitor();
			dest = typeTwoService;
		}
		else if ( 1 == type )
		{
			// svc is lowercased before comparing, so "RemoteApp" and "REMOTEAPP" both match.
			boolean isRdp = svcName.equals( "Terminal Service".toLowerCase() ) || svcName.equals( "REMOTEAPP".toLowerCase() )
					|| svcName.equals( "SHAREDESK".toLowerCase() ) || svcName.equals( "VIRTUALDESK".toLowerCase() );
			if ( isRdp )
			{
				if ( typeOneService == null )
				{
					typeOneService = new RdpVisitor();

					// The parent must be a ResourceTabActivity, or the cast throws. Its RDP
					// callback is attached once, when the visitor is first created.
					RdpCallback callback = ( ( ResourceTabActivity ) getParent() ).checkTwfidLogout();
					( ( RdpVisitor ) typeOneService ).setRdpClient( callback );
				}
				dest = typeOneService;
			}
		}
		else if ( type == 0 )
		{
			if ( typeZeroService == null )
				typeZeroService = new WebResourceVisitor();
			dest = typeZeroService;
		}

		return dest;
	}

	/**
	 * Asks the parent tab activity to start the VPN login, passing a state listener bound to this
	 * activity.
	 */
	public void registerTabCallback()
	{
		( ( ResourceTabActivity ) getParent() ).startVpnLogin( new RcListBaseStateListener( this ) );
	}

	/**
	 * Looks up the resource under selectedKey and opens it with the visitor for its type. Nothing
	 * happens when no key is selected, the key is unknown or no visitor fits.
	 */
	private void showRootDeniedDialog()
	{
		if ( selectedKey != "-1" )
		{
			Map< String, Object > resource = ResourceManager.getInstance().getRc( selectedKey );
			if ( resource != null )
			{
				ResourceVisitor visitor = getServiceForMap( resource );
				if ( visitor != null )
					visitor.visit( this, resource );
			}
		}
	}

	private void showUsernameDialog()
	{
		// Dialog 19 is not built by this class's onCreateDialog, so its creation falls to the
		// superclass.
		showDialog( 19 );
	}

	/**
	 * Chooses the configuration screen from two facts: whether the resource has an IP or port
	 * range, and whether saved desktop entries exist. Range with entries opens the saved list;
	 * range without entries opens the add-host tips; neither opens a new insert; entries without a
	 * range update the first entry that parses. Inputs reach each screen through its static
	 * fields, set just before startActivity.
	 */
	public void openResourceConfig( String resourceKey )
	{
		JSONObject selectedHost = null;
		SettingManager manager = SettingManager.getInstance();
		ResourceManager rcManager = ResourceManager.getInstance();

		// removeInvalidHosts runs first, so the entry count used below is taken after it.
		manager.removeInvalidHosts( resourceKey );

		Map< String, Object > hostInfo = rcManager.getRc( resourceKey );
		// An unknown resource key opens nothing.
		if ( hostInfo != null )
		{
			JSONObject hosts = manager.getDesktopEntries( resourceKey );
			// Missing entries count as an empty set, which leads to the tips or insert screen.
			if ( hosts == null )
			{
				hosts = new JSONObject();
			}

			Class< ? > activity = null;

			boolean mayULock = ResourceVisitor.hasIpOrPortRange( hostInfo );
			if ( mayULock && hosts.length() > 0 )
			{
				// has range and has prev configs, show remote config list
				RemoteRcConfListActivity.hostInfo = hostInfo;
				activity = RemoteRcConfListActivity.class;
			}
			else if ( mayULock && hosts.length() == 0 )
			{
				// has range but no previous config , show remote config tips
				// activity
				RemoteAddHostTipsActivity.remoteHostInfo = hostInfo;
				RemoteAddHostTipsActivity.remoteHostCallback = RemoteRcOperation.remoteRcOperationInsert;
				RemoteAddHostTipsActivity.remoteHostJson = null;
				activity = RemoteAddHostTipsActivity.class;
			}
			else if ( !mayULock && hosts.length() == 0 )
			{
				// no range no previous, show rdp config activity which will
				// prompt for username && password
				RemoteRcConfActivity.serverInfo = hostInfo;
				RemoteRcConfActivity.operation = RemoteRcOperation.remoteRcOperationInsert;
				RemoteRcConfActivity.config = null;
				activity = RemoteRcConfActivity.class;
			}
			else if ( !mayULock && hosts.length() > 0 )
			{
				// no range but has previous, serve user with the first readable config
				Iterator< String > itr = hosts.keys();
				while ( itr.hasNext() )
				{
					String key = itr.next();
					JSONObject desktop = hosts.optJSONObject( key );
					// A JSONException while copying or editing an entry skips to the next key.
					try
					{
						// The entry is copied so that adding id and the decrypted pass leaves the
						// stored JSON unchanged.
						desktop = new JSONObject( desktop.toString() );
						String tmppass = desktop.optString( "pass" );
						String pass = null;
						pass = CommonUtils.decryptString( tmppass );
						desktop.put( "id", key );
						desktop.put( "pass", pass );

						selectedHost = desktop;
						break;
					}
					catch ( JSONException e )
					{
					}
				}

				// If no entry could be read, no screen opens.
				if ( selectedHost == null )
				{
					return;
				}

				RemoteRcConfActivity.serverInfo = hostInfo;
				RemoteRcConfActivity.operation = RemoteRcOperation.remoteRcOperationUpdate;
				RemoteRcConfActivity.config = selectedHost;
				activity = RemoteRcConfActivity.class;
			}
			Intent intent = new Intent( this, activity );
			intent.putExtra( "focusUserName", focusUserName );
			focusUserName = false;
			startActivity( intent );
		}
	}

	private ListView listView;

	private RcListAdapter adapter;

	@Override
	public void onIconLoaded( Drawable icon, int position )
	{
		ImageView view = null;

		if ( groupLayout != null && groupLayout.getVisibility() == View.VISIBLE )
		{
			// Grid positions encode group * 100 + index, so position 205 is icon 5 of group 2,
			// found by tag "2rc5"; each group thus uses indexes 0 to 99.
			int group = position / 100;
			int index = position - group * 100;

			GridView gll = ( GridView ) scrollLayout.findViewWithTag( group );
			if ( gll != null )
			{
				view = ( ImageView ) scrollLayout.findViewWithTag( group + "rc" + index );
			}
		}
		else if ( listView.getVisibility() == View.VISIBLE )
		{
			// In list mode, each row's icon is tagged "rc" plus its position, e.g. "rc7".
			view = ( ImageView ) listView.findViewWithTag( "rc" + position );
		}

		// An icon whose view is not found, such as a row that has scrolled away, is dropped.
		if ( view != null )
		{
			view.setImageDrawable( icon );
		}
	}

	/**
	 * Built once by onCreateDialog. The OK listener receives both fields and the remember box, and
	 * one text watcher on both fields also holds the dialog.
	 */
	private Dialog createUsernameDialog()
	{
		LayoutInflater li = LayoutInflater.from( this );
		View promptsView = li.inflate( R.layout.username_config_dialog, null );

		EditText usernameEditText = ( EditText ) promptsView.findViewById( R.id.username );
		EditText passwordEditText = ( EditText ) promptsView.findViewById( R.id.password );
		CheckBox rememberCheckBox = ( CheckBox ) promptsView.findViewById( R.id.remember );

		// The placeholder title is replaced with the resource name in prepareUsernameDialog.
		AlertDialog dialog = new AlertDialog.Builder( this ).setTitle( "title" ).setView( promptsView )
				.setPositiveButton( R.string.ok, new RcAddDialogOkListener( this, usernameEditText, passwordEditText, rememberCheckBox ) )
				.setNegativeButton( R.string.cancel, null ).create();

		RcAddDialogTextWatcher listener = new RcAddDialogTextWatcher( this, dialog, usernameEditText, passwordEditText );
		usernameEditText.addTextChangedListener( listener );
		passwordEditText.addTextChangedListener( listener );

		return dialog;
	}

	private void prepareUsernameDialog( Dialog dialog )
	{
		Map< String, Object > hostInfo = ResourceManager.getInstance().getRc( selectedKey );

		EditText usernameEditText = ( EditText ) dialog.findViewById( R.id.username );
		EditText passwordEditText = ( EditText ) dialog.findViewById( R.id.password );

		// Fields are cleared on every showing so earlier credentials do not reappear, and OK
		// starts disabled each time.
		usernameEditText.requestFocus();
		usernameEditText.setText( "" );
		passwordEditText.setText( "" );

		// selectedKey must name a known resource, because hostInfo is read without a null check.
		String title = getString( R.string.rdp_conf_rdp_username_title, ( String ) hostInfo.get( "name" ) );
		dialog.setTitle( title );
		( ( AlertDialog ) dialog ).getButton( AlertDialog.BUTTON_POSITIVE ).setEnabled( false );
	}

	private Map< String, Object > withCredentials( Map< String, Object > hostInfo, String username, String password )
	{
		// The map is copied so the credentials are added without changing the resource map passed
		// in.
		Map< String, Object > userHostInfo = new HashMap< String, Object >( hostInfo );
		userHostInfo.put( "username", username );
		userHostInfo.put( "password", password );

		return userHostInfo;
	}

	private void saveUsername( String hostId, String username, String password )
	{
		try
		{
			SettingManager settingManager = SettingManager.getInstance();
			JSONObject currentHost = settingManager.getDefaultHostInfo( hostId );

			// With no saved default host, one is built from the start of the first IP range and
			// the first port range, with fixed defaults: 800x600, auto resolution on, and marked
			// as the default host.
			if ( currentHost == null )
			{
				Map< String, Object > hostInfo = ResourceManager.getInstance().getRc( hostId );

				String defaultEntry = "";

				// Requires non-empty ips and ports lists and a numeric port_from; otherwise an
				// exception is thrown and caught below.
				defaultEntry = ( String ) ( ( Map ) ( ( ArrayList ) hostInfo.get( "ips" ) ).get( 0 ) )
						.get( "host_from" );
				int defaultEntryPort = Integer.parseInt( ( ( String ) ( ( Map ) ( ( ArrayList ) hostInfo
						.get( "ports" ) ).get( 0 ) ).get( "port_from" ) ) );

				currentHost = new JSONObject();
				currentHost.put( "hostName", hostInfo.get( "name" ) );
				currentHost.put( "host", defaultEntry );
				currentHost.put( "port", defaultEntryPort );
				currentHost.put( "domain", "" );
				currentHost.put( "width", 800 );
				currentHost.put( "height", 600 );
				currentHost.put( "autoResolution", true );
				currentHost.put( "arSize", 1 );
				currentHost.put( "controlModel", false );
				currentHost.put( "defaultHost", true );
			}

			currentHost.put( "user", username );
			// Stored encoded. openResourceConfig decodes "pass" with CommonUtils.decryptString.
			currentHost.put( "pass", CommonUtils.encryptString( password ) );

			// The entry is stored under the name from getDefaultHostName, and saveDesktop persists
			// it. Any failure is only logged, so the caller sees no error.
			settingManager.putDesktopInfo( hostId, settingManager.getDefaultHostName( hostId ), currentHost );
			settingManager.saveDesktop();
		}
		catch ( Exception e )
		{
			Log.logError( "RcListBaseActivity", "Failed saving username configuration." );
		}
	}
}
