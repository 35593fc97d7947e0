/*
 * Part of the device stand-in (see Device): binding a service, as the system does it. Robolectric hands a bind
 * only the binder registered beforehand; once the app has started, this creates the bound service on its bind and
 * hands the connection the service's own binder, so that a local binder class reaches its caller as it is.
 * Binds during the app's own onCreate get the lazy binders that DeviceApplication registered.
 * Unregistering a receiver ends the registrations made through this context only, as on the device (Robolectric
 * ends those of every context, e.g. a hosted screen's would end its host's).
 * robolectric.properties names this shadow.
 */
package com.garsadex.stubs.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceContextImpl extends ShadowContextImpl {
	@RealObject
	private Context realContext;

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		Device.prepareBind(realContext, intent);
		return super.bindService(intent, connection, flags);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		List<ShadowApplication.Wrapper> registered = ReflectionHelpers.getField(
				Shadow.extract(ShadowInstrumentation.getInstrumentation()), "registeredReceivers");
		synchronized (registered) {
			boolean elsewhere = false;
			for (ShadowApplication.Wrapper wrapper : registered) {
				elsewhere |= wrapper.broadcastReceiver == receiver && wrapper.context != realContext;
			}
			if (elsewhere) {
				if (!registered.removeIf(wrapper -> wrapper.broadcastReceiver == receiver && wrapper.context == realContext)) {
					throw new IllegalArgumentException("Receiver not registered: " + receiver);
				}
				return;
			}
		}
		super.unregisterReceiver(receiver);
	}
}
