/*
 * Pulls device policy from the server on a background HandlerThread, both on a schedule and on
 * demand. start registers a connectivity receiver, a logon receiver and EventBus, then begins a
 * 2-second poll of the shared pullRequested flag. requestPull only sets that flag, so a request
 * from any thread is served at the next poll. Each pull sends the device key made in the
 * constructor, gives a non-empty result to MdmWorkerModule, and schedules the next pull with a
 * random delay that depends on whether the request failed. Status moves only from INIT to START to
 * STOPPED, so a worker starts once.
 */
package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.garsadex.vpn.client.service.mdm.event.StatusEvent;
import com.garsadex.vpn.client.service.mdm.event.MessageEvent;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import de.greenrobot.event.EventBus;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时向Server拉取策略.
 */
public class PullPolicyWorker implements Handler.Callback
{
	
	private static final String TAG = "PullPolicyWorker";
    
	private static final int MSG_WORKER_START                   = 0x00; // 开启定时拉取配置
	private static final int MSG_WORKER_QUIT                    = 0x01; // 停止定时拉取配置
	private static final int MSG_PULL_ONCE                      = 0x02; // 单次拉取配置
	private static final int MSG_PULL_TICK                      = 0x03; // 多少分钟后拉取配置（本地计算）
	private static final int MSG_PULL_TRIGGER                   = 0x04; // 轮询拉取请求标志
	
	/**
     * 重试拉取配置间隔最小值（分钟）.
     */
	private static final int RETRY_PULL_MIN_SECONDS = 30; 
	
	/**
     * 重试拉取配置间隔最大值（分钟）.
     */
	private static final int RETRY_PULL_MAX_SECONDS = 60; 
	
	/**
     * 普通拉取配置间隔加随机值最小值（分钟）.
     */
	private static final int PULL_RND_MIN_SECONDS = 30;
	
	/**
     * 普通拉取配置间隔加随机值最大值（分钟）.
     */
	private static final int PULL_RND_MAX_SECONDS = 60;
	
	/**
     * 拉取配置间隔最大时间（分钟）.
     */
	private static final int PULL_MAX_INTERVAL_MINUTES = 720;
    
    /**
     * 自身状态：初始.
     * */
    private static final int STATUS_INIT = 0;
    
    /**
     * 自身状态：运行.
     * */
    private static final int STATUS_START = 1;
    
    /**
     * 自身状态：停止.
     * */
    private static final int STATUS_STOPPED = 2;
    
	/**
     * 当前状态.
     * */
    private volatile int status;

    
    /**
     * 是否请求拉取一次配置.
     */
    private static AtomicBoolean pullRequested = new AtomicBoolean();
    
    /**
     * 定时通信异常.
     */
    private boolean pullFailed = false;
	private BroadcastReceiver connectivityReceiver;
	private BroadcastReceiver logonReceiver;
	final Context context;
    /**
     * Its own looper thread, so pulls and scheduling run one at a time and off the main thread.
     */
    private final HandlerThread handlerThread;
    private final Handler handler;
    private final Random random;
    /**
     * 用原始值去searvice查询最新策略.
     */
    private final byte[] deviceKey;
    
	public PullPolicyWorker(Context appContext)
	{
	    this.context = appContext;
		connectivityReceiver = new ConnectivityReceiver(this);
		logonReceiver = new PullTriggerReceiver(this);
		
		handlerThread = new HandlerThread("PullPolicyWorkerThraed", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        
		this.handler = new Handler(handlerThread.getLooper(), this);
        this.random = new Random();
        // Computed once; every pull sends these same bytes.
        this.deviceKey = NsUtils.toBytes( MdmMessageFactory.createDeviceInfo() );
        
        status = STATUS_INIT;
	}
	
	/**
	 * 定时拉取配置开始.
	 */
	public void start()
	{
	    // After stop the status is STOPPED, never INIT again, so a stopped worker cannot be
	    // restarted.
	    if (status != STATUS_INIT) {
            Log.logErrorFormat(TAG, "status is %d other than STATUS_INIT", status);
            return;
        }

        handler.sendEmptyMessage(MSG_WORKER_START);
        status = STATUS_START;

        IntentFilter connectFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, connectFilter);

        IntentFilter logonFilter = new IntentFilter("com.garsadex.vpn.client.awork.action.USER_LOGON");
        context.registerReceiver(logonReceiver, logonFilter);
        EventBus.getDefault().register(this);

        pullRequested.set( false );
        // The first poll comes 10 seconds after start; the static flag, shared by all instances,
        // is cleared just before so a request left from another instance is not served.
        handler.sendEmptyMessageDelayed(MSG_PULL_TRIGGER, 10000);
	}
	
	/**
	 * 定时拉取配置停止.
	 */
	public void stop()
	{
	    if (status == STATUS_START) {
            // Queued behind any pending messages; the looper quits once this message is handled,
            // and messages sent after that are not delivered.
            handler.sendEmptyMessage(MSG_WORKER_QUIT);

            context.unregisterReceiver(connectivityReceiver);
            context.unregisterReceiver(logonReceiver);
            EventBus.getDefault().unregister(this);
            status = STATUS_STOPPED;
        }

        // Cleared even when the worker was not running, since the flag is static and shared.
        pullRequested.set( false );
	}
	
	/**
     * 从服务器拉取最新设备配置
     * 可在多个线程调用.
     */
    public void requestPull()
    {
        if (status != STATUS_START) {
            Log.logErrorFormat(TAG, "status is %d other than STATUS_START", status);
            return;
        }
        // For example, three calls inside one 2-second poll window lead to a single pull.
        pullRequested.set( true );
    }
    
    /**
     * 重置拉取配置定时任务.
     */
    private void resetPullTimer()
    {
        if (status != STATUS_START) {
            Log.logErrorFormat(TAG, "status is %d other than STATUS_START", status);
            return;
        }
        // Clears the failure flag, so the next interval is a normal one unless a pull fails first;
        // the rescheduling itself happens on the worker thread.
        pullFailed = false;
        handler.sendEmptyMessage(MSG_PULL_TICK);
    }
    
	/**
	 * EventBus calls onEventMainThread methods on the main thread; a StatusEvent asks for a pull
	 * at the next poll.
	 */
	public void onEventMainThread(StatusEvent event) {
		Log.logInfo(TAG, "network ready,pull once");
		requestPull();
	}
	
	/**
	 * A MessageEvent moves the next scheduled pull out to a fresh normal interval counted from
	 * now.
	 */
	public void onEventMainThread(MessageEvent event) {
		Log.logInfo(TAG, "mqtt recv message, reset timer");
		resetPullTimer();
	}

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            case MSG_WORKER_QUIT:
                quitLooper();
                break;
                
            case MSG_WORKER_START:
                onWorkerStart();
                break;
                
            case MSG_PULL_ONCE:
                pullPolicy();
                break;
                
            case MSG_PULL_TICK:
                schedulePull();
                break;
                
            case MSG_PULL_TRIGGER:
                onPullTick();
                break;
            default:
                Log.logErrorFormat(TAG, "unknown msg:%d", msg.what);
                break;
        }
        // Returning true tells Handler the message is handled, so its own handleMessage is not
        // called.
        return true;
    }
    
    /**
     * Runs on the worker thread. When a pull is pending it queues MSG_PULL_ONCE and then
     * MSG_PULL_TICK: the pull runs first and schedules the next pull from its result, then the
     * tick replaces that pending pull with a new random delay, still based on the pull's result.
     * The poll re-posts itself every 2 seconds until the looper quits.
     */
    private void onPullTick() {
        if (pullRequested.get()) {
            pullRequested.set( false );
            Log.logDebug("dog", "mHandler.sendEmptyMessage(MSG_PULL_ONCE)");
            handler.sendEmptyMessage(MSG_PULL_ONCE);
            resetPullTimer();
        }
        handler.sendEmptyMessageDelayed(MSG_PULL_TRIGGER, 2000);
    }
    
    /**
     * 计算下次拉取配置间隔.
     * @param isFailed true，通信异常
     * @return 定时器间隔（毫秒）
     */
    @SuppressWarnings("magicnumber")
    private long computePullInterval(boolean isFailed) {
        long interval = 0;
        if (isFailed) {
            // 若请求策略发生异常，延迟一段时间再拉，间隔在30〜60之间
            interval = random.nextInt((RETRY_PULL_MAX_SECONDS - RETRY_PULL_MIN_SECONDS + 1)) + RETRY_PULL_MIN_SECONDS;
        } else {
            long checkInterval = EMMPrefs.getIntOrZero(context, "key.int.POLICY_CHECK_INTERVAL");
            // Caps the stored interval at 720 minutes: a stored 1000 gives 720 plus 30 to 60, so
            // 750 to 780 minutes, and a stored 0 gives 30 to 60.
            checkInterval = (long) Math.min(checkInterval, PULL_MAX_INTERVAL_MINUTES);
            checkInterval += (random.nextInt((PULL_RND_MAX_SECONDS - PULL_RND_MIN_SECONDS + 1)) + PULL_RND_MIN_SECONDS);
            interval = checkInterval;
        }
        Log.logInfoFormat(TAG, "next pull timeout:%d minutes", interval);
        // Converts minutes to milliseconds; 780 minutes becomes 46,800,000 ms.
        interval = interval * 60 * 1000;
        return interval;
    }
	
    private void onWorkerStart() {
    }
    
    private void quitLooper() {
        // Called from handleMessage on the worker thread, so this is the HandlerThread's looper.
        Looper looper = Looper.myLooper();
        looper.quit();
    }
    
	private void pullPolicy() {
	    byte[] policy = MdmNetworkManager.getInstance().sendIdleRequest(deviceKey);
	    // Null counts as a failed request and leads to the shorter retry interval; an empty array
	    // is a successful request that carried no policy.
	    if (policy == null) {
	        // 请求策略发生异常
            pullFailed = true;
            Log.logError(TAG, "send idle request fail");
        } else {
            pullFailed = false;
            // 处理接受到的策略
            if (policy.length <= 0) {
                Log.logInfo(TAG, "no policy received");
            } else {
                Log.logInfo(TAG, "policy received");
                MdmWorkerModule.getInstance().processDevicePolicy(policy);
            }
        }
	    
	    schedulePull();
	}
	
	private void schedulePull()
	{
	    long interval = computePullInterval(pullFailed);
		// Dropping any pending pull first keeps at most one pull scheduled.
		handler.removeMessages(MSG_PULL_ONCE);
		handler.sendEmptyMessageDelayed(MSG_PULL_ONCE, interval);
	}
}
