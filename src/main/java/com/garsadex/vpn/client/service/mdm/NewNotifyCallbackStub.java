/*
 * Receiving side of the notification callback: a Binder subclass that decodes incoming
 * transactions and calls onNotify, which subclasses implement. asInterface returns the local
 * object for a binder in this process and wraps any other binder in NewNotifyCallbackProxy.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 打开消息界面通知回调接口
 */
public abstract class NewNotifyCallbackStub extends Binder implements NewNotifyCallback {
  static final String DESCRIPTOR = "com.garsadex.vpn.client.service.mdm.IMdmNewNotifyCallback";

  public NewNotifyCallbackStub() {
    // Attaching this object lets queryLocalInterface return it directly, so callers in the same
    // process skip the proxy.
    this.attachInterface(this, DESCRIPTOR);
  }

  /**
   * Cast an IBinder object into an IMdmNewNotifyCallback interface, generating a proxy if needed.
   */
  public static NewNotifyCallback asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }
    IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
    if (null != iin && iin instanceof NewNotifyCallback) {
      return ((NewNotifyCallback) iin);
    }
    return new NewNotifyCallbackProxy(obj);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    switch (code) {
      case INTERFACE_TRANSACTION: {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      case TRANSACTION_onNotify: {
        // enforceInterface throws if the request's token differs from this descriptor, so onNotify
        // never runs for a foreign request.
        data.enforceInterface(DESCRIPTOR);
        this.onNotify();
        reply.writeNoException();
        return true;
      }
    }
    // Codes other than these two fall through to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }

  static final int TRANSACTION_onNotify = 1;
}
