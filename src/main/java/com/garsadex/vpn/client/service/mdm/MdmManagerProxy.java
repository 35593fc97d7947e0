/*
 * Client-side binder proxy that turns each IMdmManager method into one synchronous transaction on
 * a remote IBinder. Every method obtains a request and a reply Parcel, writes the interface
 * descriptor and then its arguments in a fixed order, and sends a transaction code from 1 to 40.
 * It then lets readException rethrow any error the service reported, reads the result in the
 * layout the service wrote, and recycles both parcels in finally. The only state is the remote
 * binder given to the constructor. Each code and argument order forms the wire contract, so the
 * receiving side must decode the same code with the same layout, or values are read out of step.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garsadex.vpn.client.provider.AppRule;
import com.garsadex.vpn.client.service.appstore.StoreAppInfo;
import com.garsadex.vpn.client.service.appstore.ReportItem;
import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmListener;

import java.util.List;

// MDM 管理接口代理
class MdmManagerProxy implements IMdmManager {

  /**
   * Callers must pass a non-null binder, since every method calls transact on it without a check.
   */
  MdmManagerProxy(IBinder remote) {
    remote_ = remote;
  }

  @Override
  public IBinder asBinder() {
    // Returns the wrapped remote binder rather than this object, so writing the proxy into a
    // Parcel or comparing it by binder identity refers to the remote object itself.
    return remote_;
  }

  /*
   * 接口方法
   */
  /**
   * 注册MDM事件通知
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public boolean registerMdmEventListener(PolicyStatusCallback callback) throws RemoteException {
    // Both parcels come from Android's recycling pool and must be released once; the finally block
    // does that even when transact or readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
      // The descriptor must be written first so the receiver's enforceInterface can reject a
      // request meant for another interface; all forty methods here write the same string.
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // A null callback is sent as a null binder; otherwise the callback's binder crosses the
      // process boundary so the service can later call back into it.
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      // Flags 0 make this a two-way call: the calling thread blocks until the service has filled
      // reply.
      remote_.transact(1, data, reply, 0);
      // readException must come before any read of the result: it consumes the status header the
      // service wrote first and rethrows an exception it carried, so the result is read only after
      // a successful call.
      reply.readException();
      // Booleans travel as ints; any nonzero value reads as true, so a reply of 1 or -1 both give
      // true and only 0 gives false.
      _result = (0 != reply.readInt());
    } finally {
      reply.recycle();
      data.recycle();
    }
    // The result is held in a local and returned only after finally has recycled both parcels, so
    // nothing is read from a recycled reply.
    return _result;
  }

  /**
   * 取消注册MDM事件通知
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void unregisterMdmEventListener(PolicyStatusCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      // Same request layout as code 1 with a different code; nothing but the status header is read
      // from the reply.
      remote_.transact(2, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 获取MDM返回客户端的通知队列
   *
   * @throws RemoteException
   */
  @Override
  public List<MdmNotification> listPolicies() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // No arguments follow the descriptor, so the request carries only the token.
      remote_.transact(3, data, reply, 0);
      reply.readException();
      // createTypedArrayList reads an element count and then each element through the CREATOR,
      // returning null when the service wrote a null list; the list is fully built from reply
      // before finally recycles it.
      return reply.createTypedArrayList(MdmNotification.CREATOR);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 通知MDM当前版本兼容情况
   *
   * @param version
   *
   * @throws RemoteException
   */
  @Override
  public void setPolicyMode(int version) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // The int is sent as given, with no range check on this side.
      data.writeInt(version);
      remote_.transact(4, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 注册MDM消息未读通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void registerQuotaListener(MdmUnreadCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      // Codes 5 and 6 take the same callback type, as do 8 and 9, 12 and 13, 29 and 30, 32 and 33,
      // 36 and 37, and 39 and 40; each pair differs only in its transaction code.
      remote_.transact(5, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 取消注册MDM消息未读通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void unregisterQuotaListener(MdmUnreadCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(6, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 获取MDM未读消息个数
   *
   * @throws RemoteException
   */
  @Override
  public int getStatus() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      remote_.transact(7, data, reply, 0);
      reply.readException();
      // The int comes back exactly as the service wrote it; this side applies no mapping.
      return reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 注册打开消息界面请求通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void registerNoticeListener(NewNotifyCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(8, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 取消注册打开消息界面请求通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void unregisterNoticeListener(NewNotifyCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(9, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 通知APP是否在前端显示或停止UI更新
   *
   * @param uiActive
   *
   * @throws RemoteException
   */
  @Override
  public void setEnabled(boolean uiActive) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // A boolean argument is written as 1 or 0, matching the nonzero test used when a boolean is
      // read back.
      data.writeInt((uiActive) ? 1 : 0);
      remote_.transact(10, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 通知MDM当前激活状态
   *
   * @param activeStaus
   *
   * @throws RemoteException
   */
  @Override
  public void setStatus(int activeStaus) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // Written unchanged as one int, so the receiver reads exactly one int right after the token.
      data.writeInt(activeStaus);
      remote_.transact(11, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 注册切换区域请求通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void registerAppListener(SwitchRegionCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(12, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 取消注册切换区域请求通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void unregisterAppListener(SwitchRegionCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(13, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 获取指定应用的规则
   *
   * @throws RemoteException
   */
  @Override
  public AppRule queryProvider(String packageName) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    AppRule _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // writeString accepts null, so a null package name reaches the service as a null string
      // instead of failing here.
      data.writeString(packageName);
      remote_.transact(14, data, reply, 0);
      reply.readException();
      // Nullable-object convention: the service writes 0 for a null result, or a nonzero marker
      // followed by the object's fields, which AppRule.CREATOR then reads from the same reply.
      if (0 != reply.readInt()) {
        _result = AppRule.CREATOR.createFromParcel(reply);
      } else {
        _result = null;
      }
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 获取用户操作导入证书密码
   *
   * @throws RemoteException
   */
  @Override
  public String getPolicyValue(int fileLen, int md5Len, int ipLen, int certLen) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    String _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // Four ints in this fixed order; since all share one type, a receiver reading them in
      // another order would silently swap values, for example taking fileLen as md5Len.
      data.writeInt(fileLen);
      data.writeInt(md5Len);
      data.writeInt(ipLen);
      data.writeInt(certLen);
      remote_.transact(15, data, reply, 0);
      reply.readException();
      // readString returns null when the service wrote a null string, so callers must allow a null
      // result.
      _result = reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * MDM获取应用的Uid
   *
   * @throws RemoteException
   */
  @Override
  public int getIntValue(String packageName) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeString(packageName);
      remote_.transact(16, data, reply, 0);
      reply.readException();
      _result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 设置VPN连接参数
   *
   * @param dynamicLocalIp
   * @param dynamicRemoteIp
   * @param vpnType
   * @param vpnIpType
   * @param data
   *
   * @throws RemoteException
   */
  @Override
  public int addTimeRule(long dynamicLocalIp, long dynamicRemoteIp, int vpnType, int vpnIpType, String data)
      throws RemoteException {
    // The request parcel is named data2 because the String parameter already uses the name data.
    Parcel data2 = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int _result;
    try {
      data2.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // Layout is two longs, two ints, then a string, so 8 + 8 + 4 + 4 = 24 bytes of numbers
      // precede the string; reordering these writes changes the contract.
      data2.writeLong(dynamicLocalIp);
      data2.writeLong(dynamicRemoteIp);
      data2.writeInt(vpnType);
      data2.writeInt(vpnIpType);
      data2.writeString(data);
      remote_.transact(17, data2, reply, 0);
      reply.readException();
      // The int is read only after readException succeeds, so an error leaves no partial value
      // behind.
      _result = reply.readInt();
    } finally {
      reply.recycle();
      data2.recycle();
    }
    return _result;
  }

  /**
   * 发送进程数据
   *
   * @throws RemoteException
   */
  @Override
  public int addRule(String className, int processId, String data) throws RemoteException {
    Parcel data2 = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int _result;
    try {
      data2.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // Layout is string, int, string; the process id is sent as given.
      data2.writeString(className);
      data2.writeInt(processId);
      data2.writeString(data);
      remote_.transact(18, data2, reply, 0);
      reply.readException();
      _result = reply.readInt();
    } finally {
      reply.recycle();
      data2.recycle();
    }
    return _result;
  }

  /**
   * 获取进程ID
   *
   * @throws RemoteException
   */
  @Override
  public int getStringCount(String packageName) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    int _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeString(packageName);
      remote_.transact(19, data, reply, 0);
      reply.readException();
      // Same one-string request shape as code 16; only the transaction code tells the two apart on
      // the receiving side.
      _result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 设置是否为监控模块测试
   *
   * @param monitorInit
   *
   * @throws RemoteException
   */
  @Override
  public boolean setFlag(boolean monitorInit) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // Same 1-or-0 encoding as setEnabled, and the reply uses the same nonzero test.
      data.writeInt((monitorInit) ? 1 : 0);
      remote_.transact(20, data, reply, 0);
      reply.readException();
      _result = (0 != reply.readInt());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 请求更新
   *
   * @throws RemoteException
   */
  @Override
  public void reset() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      remote_.transact(21, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 检查标志
   *
   * @throws RemoteException
   */
  @Override
  public boolean isEnabledFor(int flag) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeInt(flag);
      remote_.transact(22, data, reply, 0);
      reply.readException();
      // The flag int is sent as-is and the answer is read with the nonzero boolean rule.
      _result = (0 != reply.readInt());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 检查权限
   *
   * @throws RemoteException
   */
  @Override
  public boolean checkPermission(int uid, String permis) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeInt(uid);
      // Layout is int then string; a null permission string is sent as null.
      data.writeString(permis);
      remote_.transact(23, data, reply, 0);
      reply.readException();
      _result = (0 != reply.readInt());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 检查指定应用的权限
   *
   * @throws RemoteException
   */
  @Override
  public boolean checkAppPermission(int uid, String packageName, String permis/*permissions*/)
      throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeInt(uid);
      data.writeString(packageName);
      // Layout is int, string, string; swapping the two strings would still parse because both are
      // strings, so the order must match the receiver.
      data.writeString(permis);
      remote_.transact(24, data, reply, 0);
      reply.readException();
      _result = (0 != reply.readInt());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 注册全局设置项更新通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void registerGlobalPolicyListener(GlobalPolicyChangedCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // Same binder-passing pattern as the other registrations, under code 25.
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(25, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * APP推送应用到后台列表
   *
   * @param appInfos
   *
   * @throws RemoteException
   */
  @Override
  public void setAppList(List<StoreAppInfo> appInfos) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // writeTypedList writes the element count, then each element's own fields; a null list goes
      // as a count of -1, so the receiver can tell it apart from an empty one.
      data.writeTypedList(appInfos);
      remote_.transact(26, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 在MDM移除指定应用
   *
   * @param packageNames
   *
   * @throws RemoteException
   */
  @Override
  public void removeAppList(List<String> packageNames) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // writeStringList uses the same count-then-items layout, with -1 for a null list.
      data.writeStringList(packageNames);
      remote_.transact(27, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * MDM获取上报应用队列
   *
   * @throws RemoteException
   */
  @Override
  public List<ReportItem> getAppInfos() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      remote_.transact(28, data, reply, 0);
      reply.readException();
      // Read with ReportItem.CREATOR; a null list from the service gives null here, and an empty
      // one gives an empty list.
      return reply.createTypedArrayList(ReportItem.CREATOR);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 注册新应用上报通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void registerWipeListener(NewReportAppCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(29, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 取消注册新应用上报通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void unregisterWipeListener(NewReportAppCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(30, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * MDM获取APP推送的应用队列
   *
   * @throws RemoteException
   */
  @Override
  public List<StoreAppInfo> getAppEntries() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      remote_.transact(31, data, reply, 0);
      reply.readException();
      // StoreAppInfo.CREATOR reads the same element layout that writeTypedList produces in
      // setAppList.
      return reply.createTypedArrayList(StoreAppInfo.CREATOR);
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 注册新应用推送通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void registerTaskListener(NewAppPushCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(32, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 取消注册新应用推送通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public void unregisterTaskListener(NewAppPushCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(33, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 获取设备监听地址
   *
   * @throws RemoteException
   */
  @Override
  public MdmListener getSettingsManager() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    MdmListener _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      remote_.transact(34, data, reply, 0);
      reply.readException();
      // Same 0-or-object marker as queryProvider, decoded with MdmListener.CREATOR.
      if (0 != reply.readInt()) {
        _result = MdmListener.CREATOR.createFromParcel(reply);
      } else {
        _result = null;
      }
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 获取设备信息
   *
   * @throws RemoteException
   */
  @Override
  public MdmInfo getSecurityState() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    MdmInfo _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      remote_.transact(35, data, reply, 0);
      reply.readException();
      // Same marker rule, decoded with MdmInfo.CREATOR; a 0 marker yields null.
      if (0 != reply.readInt()) {
        _result = MdmInfo.CREATOR.createFromParcel(reply);
      } else {
        _result = null;
      }
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 注册Root检测通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public boolean registerAcListener(RootCheckCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      // Unlike the void registrations, this one and codes 1, 37, 39 and 40 read back a boolean
      // after the status header.
      remote_.transact(36, data, reply, 0);
      reply.readException();
      _result = (0 != reply.readInt());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 取消注册Root检测通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public boolean unregisterAcListener(RootCheckCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(37, data, reply, 0);
      reply.readException();
      _result = (0 != reply.readInt());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 清理数据
   *
   * @throws RemoteException
   */
  @Override
  public void refresh() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      // Token-only request, like codes 3, 7, 21, 28, 31, 34 and 35.
      remote_.transact(38, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * 注册响应命令通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public boolean registerCommandCallback(CommandRespondCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(39, data, reply, 0);
      reply.readException();
      _result = (0 != reply.readInt());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * 取消注册响应命令通知
   *
   * @param callback
   *
   * @throws RemoteException
   */
  @Override
  public boolean unregisterCommandCallback(CommandRespondCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean _result;
    try {
      data.writeInterfaceToken("com.garsadex.vpn.client.service.mdm.IMdmManager");
      data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
      remote_.transact(40, data, reply, 0);
      reply.readException();
      _result = (0 != reply.readInt());
    } finally {
      reply.recycle();
      data.recycle();
    }
    return _result;
  }

  /**
   * Set once in the constructor and never reassigned; every transaction goes through this binder.
   */
  private IBinder remote_;

}
