/*
 * Receives binder calls for the IMdmManager interface and forwards each one to an abstract method
 * that a concrete subclass supplies. The constructor registers this object under the interface
 * descriptor. asInterface uses that registration to give callers in the same process the object
 * itself, and gives other callers a MdmManagerProxy. For each incoming call, onTransact checks the
 * descriptor, reads the arguments from the data parcel, calls the matching method and writes an
 * exception header before any result. The descriptor string appears in every path and has to be
 * identical each time.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garsadex.vpn.client.provider.AppRule;
import com.garsadex.vpn.client.service.appstore.StoreAppInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmListener;

import java.util.List;

/**
 * Server side of the IMdmManager binder interface. Each transaction code from 1 to 40 maps to one
 * IMdmManager method. MdmManagerProxy must use the same codes and write arguments in the same
 * order this class reads them.
 */
public abstract class MdmManagerStub extends Binder implements IMdmManager {

    /**
     * Registering this object under the descriptor makes queryLocalInterface on this binder return
     * the object itself within the owning process, so asInterface can skip the proxy there.
     */
    public MdmManagerStub() {
        attachInterface(this, "com.garsadex.vpn.client.service.mdm.IMdmManager");
    }

    /**
     * A null binder yields null. A binder that lives in this process yields the object itself, so
     * its methods run as direct Java calls with no parcel marshalling.
     */
    public static IMdmManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
        // A remote binder returns null here, and a local object of another type fails the
        // instanceof check. Both cases get wrapped in a proxy, so callers always receive a
        // IMdmManager.
        if (queryLocalInterface == null || !(queryLocalInterface instanceof IMdmManager)) {
            return new MdmManagerProxy(iBinder);
        }
        // The checks above passed, so this cast succeeds and the caller gets the very object that
        // attached the interface in its constructor.
        return (IMdmManager) queryLocalInterface;
    }


    @Override
    public IBinder asBinder() {
        return this;
    }



    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Shared by the cases that return booleans. It starts true and a case can only clear it.
        // Because every case returns right away, no case ever sees a value left behind by another.
        boolean b = true;
        switch (code) {
            case 1:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // The callback binder is wrapped by PolicyStatusCallbackStub.asInterface, so a
                // callback from another process arrives as a proxy. A null binder arrives as a
                // null listener.
                boolean registerAcListener = registerMdmEventListener(PolicyStatusCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if (!registerAcListener) {
                    b = false;
                }
                // Booleans cross the parcel as ints: a false result from registration is written
                // as 0, and true as 1.
                reply.writeInt(b ? 1 : 0);
                return true;
            case 2:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                unregisterMdmEventListener(PolicyStatusCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                List listPolicies = listPolicies();
                reply.writeNoException();
                reply.writeTypedList(listPolicies);
                return true;
            case 4:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // The mode arrives as a raw int with no range check at this layer, so any meaning
                // or limit on its value is decided by the subclass.
                setPolicyMode(data.readInt());
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // Each listener code has a matching callback stub type. Register and unregister
                // use the same type, so both receive equivalent wrappers for the same binder.
                registerQuotaListener(MdmUnreadCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                unregisterQuotaListener(MdmUnreadCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 7:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                int status = getStatus();
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            case 8:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                registerNoticeListener(NewNotifyCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 9:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                unregisterNoticeListener(NewNotifyCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 10:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // Any nonzero int becomes true. For example, a proxy that wrote 2 still sets
                // enabled to true here, and only 0 gives false.
                setEnabled(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 11:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                setStatus(data.readInt());
                reply.writeNoException();
                return true;
            case 12:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                registerAppListener(SwitchRegionCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 13:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                unregisterAppListener(SwitchRegionCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 14:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                AppRule queryProvider = queryProvider(data.readString());
                reply.writeNoException();
                // A nullable parcelable is framed by a marker int: 1 followed by the object's
                // fields, or 0 on its own when the result is null. The reading side must check the
                // marker before unparcelling.
                if (queryProvider != null) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which tells the object
                    // it is being written as a method result rather than as an argument.
                    queryProvider.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 15:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // Java evaluates arguments left to right, so the first readInt becomes the first
                // parameter. Swapping the write order of any two ints in the proxy silently swaps
                // their meaning here.
                String policyValue = getPolicyValue(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeString(policyValue);
                return true;
            case 16:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                int intValue = getIntValue(data.readString());
                reply.writeNoException();
                reply.writeInt(intValue);
                return true;
            case 17:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // The order is long, long, int, int, String. A proxy that writes these in any
                // other order misaligns every read that follows, because parcels carry no field
                // names.
                int addTimeRule = addTimeRule(data.readLong(), data.readLong(), data.readInt(), data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(addTimeRule);
                return true;
            case 18:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                int addRule = addRule(data.readString(), data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(addRule);
                return true;
            case 19:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                int stringCount = getStringCount(data.readString());
                reply.writeNoException();
                reply.writeInt(stringCount);
                return true;
            case 20:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                boolean flag = setFlag(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(flag ? 1 : 0);
                return true;
            case 21:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // Even with no arguments and no result, the call still enforces the descriptor and
                // writes the exception header, so the proxy's readException finds what it expects.
                reset();
                reply.writeNoException();
                return true;
            case 22:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                boolean isEnabledFor = isEnabledFor(data.readInt());
                reply.writeNoException();
                reply.writeInt(isEnabledFor ? 1 : 0);
                return true;
            case 23:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                boolean checkPermission = checkPermission(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(checkPermission ? 1 : 0);
                return true;
            case 24:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                boolean checkAppPermission = checkAppPermission(data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(checkAppPermission ? 1 : 0);
                return true;
            case 25:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                registerGlobalPolicyListener(GlobalPolicyChangedCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 26:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // The list is rebuilt through StoreAppInfo.CREATOR. A length of -1 produces null
                // rather than an empty list.
                setAppList(data.createTypedArrayList(StoreAppInfo.CREATOR));
                reply.writeNoException();
                return true;
            case 27:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // The list is rebuilt as an ArrayList of Strings, and a length of -1 yields null.
                removeAppList(data.createStringArrayList());
                reply.writeNoException();
                return true;
            case 28:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                List appInfos = getAppInfos();
                reply.writeNoException();
                // writeTypedList writes -1 for a null list. Otherwise it writes the count, then
                // for each element a 1 and the element's fields, or a 0 for a null element.
                reply.writeTypedList(appInfos);
                return true;
            case 29:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                registerWipeListener(NewReportAppCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 30:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                unregisterWipeListener(NewReportAppCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 31:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                List appEntries = getAppEntries();
                reply.writeNoException();
                reply.writeTypedList(appEntries);
                return true;
            case 32:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                registerTaskListener(NewAppPushCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 33:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                unregisterTaskListener(NewAppPushCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 34:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                MdmListener settingsManager = getSettingsManager();
                reply.writeNoException();
                if (settingsManager != null) {
                    reply.writeInt(1);
                    // The same nullable framing as the provider result: a marker of 1 plus the
                    // object, or 0 alone.
                    settingsManager.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 35:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                MdmInfo securityState = getSecurityState();
                reply.writeNoException();
                if (securityState != null) {
                    reply.writeInt(1);
                    securityState.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 36:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // This listener uses RootCheckCallbackStub. Its register and unregister codes both
                // report success as 1 or 0, unlike the void listener codes above.
                boolean registerAcListener2 = registerAcListener(RootCheckCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if (!registerAcListener2) {
                    b = false;
                }
                reply.writeInt(b ? 1 : 0);
                return true;
            case 37:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                boolean unregisterAcListener = unregisterAcListener(RootCheckCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if (!unregisterAcListener) {
                    b = false;
                }
                reply.writeInt(b ? 1 : 0);
                return true;
            case 38:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                refresh();
                reply.writeNoException();
                return true;
            case 39:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                // CommandRespondCallbackStub wraps the binder. The boolean result tells the caller
                // whether the callback was accepted, encoded as 1 or 0.
                boolean registerCommandCallback = registerCommandCallback(CommandRespondCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if (!registerCommandCallback) {
                    b = false;
                }
                reply.writeInt(b ? 1 : 0);
                return true;
            case 40:
                data.enforceInterface("com.garsadex.vpn.client.service.mdm.IMdmManager");
                boolean unregisterCommandCallback = unregisterCommandCallback(CommandRespondCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if (!unregisterCommandCallback) {
                    b = false;
                }
                reply.writeInt(b ? 1 : 0);
                return true;
            // Answers a descriptor query. There is no enforceInterface here because this request
            // carries no token; the reply is just the descriptor string.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.garsadex.vpn.client.service.mdm.IMdmManager");
                return true;
            default:
                // Codes outside this interface go to Binder's own handling, which covers the
                // system transactions it knows and reports any others as not handled.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
