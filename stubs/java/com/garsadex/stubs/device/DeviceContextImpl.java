/*
 * Part of the device stand-in (see Device): binding a service, as the system does it. Robolectric hands a bind
 * only the binder registered beforehand; once the app has started, this creates the bound service on its bind and
 * hands the connection the service's own binder, so that a local binder class reaches its caller as it is.
 * Binds during the app's own onCreate get the lazy binders that DeviceApplication registered.
 * robolectric.properties names this shadow.
 */
package com.garsadex.stubs.device;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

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
}
