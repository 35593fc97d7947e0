/*
 * Binder that holds the TimeQryService it was built with and returns that same instance from
 * getService.
 */
package com.garsadex.vpn.client.service.timeqry;

import android.os.Binder;

/**
 * 绑定服务
 *
 */
public class TimeQryBinder extends Binder {

    final TimeQryService service;

    public TimeQryBinder(TimeQryService _service){
        service = _service;
    }

    public TimeQryService getService(){
        return service;
    }
}
