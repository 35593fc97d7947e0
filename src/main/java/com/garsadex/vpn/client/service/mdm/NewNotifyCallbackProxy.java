/*
 * Client side of the one-method notification callback: onNotify sends a request holding only the
 * descriptor, blocks until the receiver replies, and rethrows any exception it reported.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 打开消息界面通知回调接口
 */
class NewNotifyCallbackProxy implements NewNotifyCallback {

  NewNotifyCallbackProxy(IBinder remote) {
    remote_ = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote_;
  }

  /*
   * 接口方法
   */
  /**
   * 在监听事件中，消息界面需要打开
   *
   * @throws RemoteException
   */
  @Override
  public void onNotify() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      // The descriptor and the transaction code come from the stub, so both sides use the same
      // values.
      data.writeInterfaceToken(NewNotifyCallbackStub.DESCRIPTOR);
      remote_.transact(NewNotifyCallbackStub.TRANSACTION_onNotify, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  private IBinder remote_;
}
