/*
 * Binder interface of an MDM manager service covering policy values, rule creation, app lists,
 * permission checks, status and mode setters, and callback registration. Every method throws
 * RemoteException because an implementation may sit in another process. Each register method takes
 * a specific callback type, and method names and callback names do not line up: for example
 * registerWipeListener takes a NewReportAppCallback and registerQuotaListener takes an
 * MdmUnreadCallback. Match registrations to callbacks by parameter type, and pass the same
 * callback object to the matching unregister call.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

import com.garsadex.vpn.client.provider.AppRule;
import com.garsadex.vpn.client.service.appstore.StoreAppInfo;
import com.garsadex.vpn.client.service.appstore.ReportItem;
import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmListener;

import java.util.List;

public interface IMdmManager extends IInterface
{
	String getPolicyValue(int user, int id, int stringId, int intId) throws RemoteException;

	List<MdmNotification> listPolicies() throws RemoteException;

	int addRule(String strVal, int id, String packageName) throws RemoteException;

	int addTimeRule(long start, long from, int types, int id, String packageName) throws RemoteException;

	/**
	 * Returns a boolean, while its unregister counterpart returns nothing.
	 */
	boolean registerMdmEventListener(PolicyStatusCallback callback) throws RemoteException;

	void unregisterMdmEventListener(PolicyStatusCallback callback) throws RemoteException;

	void registerNoticeListener(NewNotifyCallback callback) throws RemoteException;

	void unregisterNoticeListener(NewNotifyCallback callback) throws RemoteException;

	void registerWipeListener(NewReportAppCallback callback) throws RemoteException;

	void unregisterWipeListener(NewReportAppCallback callback) throws RemoteException;

	void registerAppListener(SwitchRegionCallback callback) throws RemoteException;

	void unregisterAppListener(SwitchRegionCallback callback) throws RemoteException;

	void registerQuotaListener(MdmUnreadCallback callback) throws RemoteException;

	void unregisterQuotaListener(MdmUnreadCallback callback) throws RemoteException;

	void registerTaskListener(NewAppPushCallback callback) throws RemoteException;

	void unregisterTaskListener(NewAppPushCallback callback) throws RemoteException;

	/**
	 * Both the register and the unregister call of this pair report a boolean.
	 */
	boolean registerAcListener(RootCheckCallback callback) throws RemoteException;

	boolean unregisterAcListener(RootCheckCallback callback) throws RemoteException;

	/**
	 * Callbacks registered here are notified through GlobalPolicyChangedCallback, which carries no
	 * data.
	 */
	void registerGlobalPolicyListener(GlobalPolicyChangedCallback callback) throws RemoteException;

	public int getStatus() throws RemoteException;

	public int getIntValue(String monitorName) throws RemoteException;

	public void setStatus(int status) throws RemoteException;

	public int getStringCount(String codeKey) throws RemoteException;

	public boolean isEnabledFor(int policy) throws RemoteException;

	public void setPolicyMode(int mode) throws RemoteException;

	public boolean setFlag(boolean flag) throws RemoteException;

	public List<ReportItem> getAppInfos() throws RemoteException;

	public List<StoreAppInfo> getAppEntries() throws RemoteException;

	public AppRule queryProvider(String strPackage) throws RemoteException;

	/**
	 * Adding takes full StoreAppInfo entries while removeAppList takes a list of strings.
	 */
	public void setAppList(List<StoreAppInfo> list) throws RemoteException;

	public void removeAppList(List<String> list) throws RemoteException;

	public void setEnabled(boolean flag) throws RemoteException;

	public void reset() throws RemoteException;

	public MdmListener getSettingsManager() throws RemoteException;

	public MdmInfo getSecurityState() throws RemoteException;

	public boolean checkPermission(int policy, String packageName) throws RemoteException;

	public boolean checkAppPermission(int policy, String packageName, String intentAction) throws RemoteException;

	/**
	 * Registered callbacks receive their results as an int via
	 * CommandRespondCallback.onCommandResult; unregistering also returns a boolean.
	 */
	public boolean registerCommandCallback(CommandRespondCallback callback) throws RemoteException;

	public boolean unregisterCommandCallback(CommandRespondCallback callback) throws RemoteException;

	void refresh() throws RemoteException;
}
