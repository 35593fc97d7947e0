/*
 * Moves a DetectService through a fixed chain of steps, one message at a time. Code 9 starts
 * detection when arg1 is non-negative. Code 3 packages the result file. Code 5 with arg1 of 1000
 * stores the packaged file and sends it. Code 7 stops the service whatever the upload outcome.
 * Codes 4 and 6 only log, and a failure at 9 or 5 stops the service early.
 */
package com.garsadex.vpn.client.detect;

import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.lang.ref.WeakReference;

final class DetectHandler extends Handler
{
    /**
     * Held weakly so that a queued message does not keep the service alive; once the service is
     * collected, incoming messages are dropped.
     */
    WeakReference<DetectService> serviceRef;

    DetectHandler(DetectService service)
    {
        serviceRef = new WeakReference(service);
    }

    @Override
    public void handleMessage(Message msg)
    {
        DetectService service = (DetectService)serviceRef.get();
        if (service == null)
        {
            return;
        }

        switch (msg.what)
        {
            case 9:
            {
                if (msg.arg1 >= 0)
                {
                    service.detectManager.startDetect(service.flags);
                }
                else
                {
                    Log.logWarn("DetectService", "prepare environment failed.exit.");
                    service.stopSelfNow();
                }
                break;
            }
            case 3:
            {
                Log.logDebug("DetectService", "detect over!");
                service.detectManager.startPackageLog(service.resultFile, service.flags);
                break;
            }
            case 4:
            {
                Log.logWarn("DetectService", "package log files start!");
                break;
            }
            case 5:
            {
                // Any arg1 other than 1000 is handled as a packaging failure; on the success path
                // msg.obj must be a File or the cast throws.
                if (msg.arg1 == 1000)
                {
                    service.staleFile = ((File)msg.obj);
                    service.detectManager.startSendLog(service.staleFile);
                }
                else
                {
                    Log.logWarn("DetectService", "package log files failed!");
                    service.stopSelfNow();
                }
                break;
            }
            case 6:
            {
                Log.logDebug("DetectService", "upload detect result files start.....");
                break;
            }
            case 7:
            {
                Log.logDebug("DetectService", "upload detect result files over.....msg:" + msg.arg1);
                if (msg.arg1 == 1014)
                {
                    Log.logDebug("DetectService", "upload detect result files  succ!");
                }
                else
                {
                    Log.logWarn("DetectService", "upload detect result files failed! errorCode:" + msg.arg2);
                }
                // Reached on both upload outcomes, so every run that gets this far ends here.
                service.stopSelfNow();
                break;
            }
        }
    }
}
