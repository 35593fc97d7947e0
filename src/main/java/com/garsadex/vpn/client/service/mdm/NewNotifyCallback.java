package com.garsadex.vpn.client.service.mdm;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 打开消息界面通知回调接口
 */
public interface NewNotifyCallback extends IInterface {
  /**
   * 在监听事件中，消息界面需要打开
   *
   * @throws RemoteException
   */
  public void onNotify() throws RemoteException;
}
