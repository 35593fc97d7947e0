/*
 * Runs as an Android service with a background loop that keeps a socket to the gateway named by
 * SystemConfiguration's real line. It handshakes on that socket, then repeatedly sends query
 * packets and reads "ACKQ" replies. Each reply updates the traffic counters in clientInfo and,
 * depending on its type, the server-time value, the session id (after the old session is logged
 * out over HTTP) or a logout notice to the UI. startQuery replaces any running query thread, and
 * network and VPN events shorten the wait between queries through waitLock and pendingWakeups.
 * errorCount, connectStartTime and accumulatedTime track connected time for getServerTime.
 */
package com.garsadex.vpn.client.service.timeqry;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.AWorkEvent;
import com.garsadex.vpn.client.awork.AWorkEventBus;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.keeplive.CoreService;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.netmonitor.NetworkListener;
import com.garsadex.vpn.client.service.netmonitor.NetworkMonitor;
import com.garsadex.vpn.client.service.netmonitor.WiFiStateListener;
import com.garsadex.vpn.client.service.setting.ServerAddress;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.CookieAction;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;
import com.garsadex.vpn.l3vpn.service.VpnEventListener;
import com.garsadex.vpn.l3vpn.service.VpnServiceManager;
import com.garsadex.vpn.l3vpn.service.VpnStatus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class TimeQryService extends Service implements NetworkListener, WiFiStateListener, VpnEventListener {

  private static final String TAG = "TimeQry";

  /** 服务器地址IP */
  private String serverIp = "";
  private int port = 443;
  private TimeQryWorker worker;

  @Override
  public IBinder onBind(Intent intent) {
    Log.logError(TAG, "onBind TimeQuery service.");
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.logError(TAG, "onUnbind TimeQuery service");
    return super.onUnbind(intent);
  }

  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
    Log.logError(TAG, "onRebind TimeQuery service");
  }

  @Override
  public void onNetworkStateChanged(int networkType, int state) {
    // A change on any network type other than 4 wakes the query loop at once, so the next query
    // does not wait out the interval.
    if(networkType == 4) {
      return;
    }
    requestQuery(true);
  }

  @Override
  public void onNetworkChanged(NetworkInfo networkInfo, boolean isWifiOr3G) {
    // Changes reported with an UNKNOWN state are ignored; any other change wakes the loop
    // immediately.
    if(networkInfo.getState() == NetworkInfo.State.UNKNOWN) {
      return;
    }
    requestQuery(true);
  }

  /**
   * waitInterval is the length of one wait and retryCount the most waits between two queries. With
   * the defaults of 1000 ms and 30, the loop sends roughly every 30 s when nothing wakes it.
   */
  void setWaitParams(long waitInterval, int retryCount) {
    this.waitInterval = waitInterval;
    this.retryCount = retryCount;
  }

  private final IBinder binder = new TimeQryBinder(this);
  /**
   * Set from an ACK_QUERY reply to the local time at that moment plus getTimeoutSeconds() times
   * 1000.
   */
  final AtomicLong serverTime = new AtomicLong();
  /**
   * Stays 0 while the current connection works; a failed send or receive raises it to 1 or more,
   * and the next successful query resets it.
   */
  int errorCount = 0;
  /**
   * Milliseconds connected in spans that have ended; each failure in runQueryLoop adds the span
   * that began at connectStartTime.
   */
  private long accumulatedTime = 0;
  /**
   * Start of the current connected span, or 0 when there is none.
   */
  private long connectStartTime = 0;
  /**
   * Counts loop iterations; while forceQuery is set, every third iteration uses action 1.
   */
  long loopCount = 0;
  long lastSyncTime = 0;

  /**
   * Starts true and becomes false in onCreate, onStart and startQuery. onDestroy sets it back so
   * the loop ends at its next check.
   */
  volatile boolean stopped = true;
  private volatile boolean forceQuery = false;
  /**
   * Set only after every receiver is registered, so onDestroy skips unregistering after the
   * offline-login early exit in onCreate.
   */
  private boolean receiversRegistered = false;

  private ClientInfo clientInfo = new ClientInfo(this);

  /**
   * Names the thread allowed to run the loop; runQueryLoop exits once this no longer matches the
   * current thread.
   */
  volatile Thread queryThread = null;
  /**
   * A positive value makes isIpChanged report a change, and each successful query lowers it by
   * one. notifyWaiters sets it rather than adding to it, and values at or below zero mean nothing
   * is pending.
   */
  private volatile int pendingWakeups = 1;
  /**
   * Monitor used both for the loop's timed waits and for notifyAll from notifyWaiters.
   */
  final Object waitLock = new Object();

  /**
   * Last address seen by isIpChanged; it is empty at start, so the first address found counts as a
   * change.
   */
  private String lastIp = "";

  private long waitInterval = 1000L;// 默认1s
  private int retryCount = 30;

  @Override
  public void onCreate() {
    super.onCreate();
    SettingManager manage = SettingManager.getInstance();
    // In offline login the service stops itself before registering any listener or receiver, which
    // leaves receiversRegistered false.
    if (manage.isOfflineLogin()) {
      stopSelf();
      return;
    }
    CoreService.keepAliveWith(this);
    stopped = false;
    Log.logError(TAG, "onCreate TimeQuery service");
    NetworkMonitor.getInstance().registerWifiListener(this);
    NetworkMonitor.getInstance().registerNetworkListener(this);//监听网络状态
    registerScreenReceiver();
    registerVpnListener();
    registerRestartReceiver();
    receiversRegistered = true;
  }

  @Override
  public void onDestroy() {
    Log.logError(TAG, "onDestroy TimeQuery service");
    NetworkMonitor.getInstance().unregisterWifiListener(this);
    NetworkMonitor.getInstance().unregisterNetworkListener(this);
    // Set before stopQuery so that a loop sitting between checks also ends.
    stopped = true;
    if (receiversRegistered) {
      unregisterScreenReceiver();
      unregisterVpnListener();
      unregisterRestartReceiver();
      receiversRegistered = false;
    }
    stopQuery();
    super.onDestroy();
  }
  /**
   * 监听屏幕事件
   */
  private void registerScreenReceiver(){
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    // Besides screen on and off, the same receiver also gets the RESTART_IPTUN broadcast.
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction("com.garsadex.vpn.client.service.action.RESTART_IPTUN");
    registerReceiver(screenReceiver, filter);
  }

  private void unregisterScreenReceiver() {
    unregisterReceiver(screenReceiver);
  }

  private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

  /**
   * 监听VPN连接成功事件
   */
  private void registerVpnListener(){
    VpnServiceManager.getInstance().registerListener(this);
  }
  private void unregisterVpnListener(){
    VpnServiceManager.getInstance().unregisterListener(this);
  }

  @Override
  public void onEvent(VpnStatus status, int code) {
    // A connected VPN clears the pending count without waking the loop. Reconnecting sets the
    // count to 5 and wakes the loop: the current wait ends, and the next four cycles each wait a
    // single 4 s while successful queries count it down to 0.
    if (status == VpnStatus.VPN_STATUS_CONNECTED) {
      requestQuery(false);
    } else if (status == VpnStatus.VPN_STATUS_RECONNECTING) {
      notifyWaiters(5);
    }
  }

  @Override
  public void onClosed() {
  }

  /**
   * When true, every third loop iteration sends action 1 instead of 3 or 5.
   */
  public void setForceQuery(boolean forceQuery){
    this.forceQuery = forceQuery;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    // Only clears stopped; the query thread is started by startQuery, not here.
    stopped = false;
  }

  /**
   * Synchronized with stopQuery, and the old thread is stopped before a new one is created, so
   * queryThread names a single loop.
   */
  public synchronized void startQuery() {
    String twfid;
    SystemConfiguration sysconf = SystemConfiguration.getInstance();
    ServerAddress addr = sysconf.getRealLine();

    // With no gateway address, or with an empty IP, the UI is sent message type 4 and nothing
    // starts.
    if (addr == null) {
      Log.logDebug(TAG, "can out find service ip and port.");
      notifyActivity(4, null);
      return;
    }

    serverIp = addr.getIp();
    port = addr.getPort();
    SettingManager settings = SettingManager.getInstance();
    twfid = (String) settings.lookupSetting("twfid.twfid");

    Log.logError(TAG, String.format(Locale.getDefault(), "onStart TimeQuery service,ip:%s,port:%d", serverIp, port));
    if (TextUtils.isEmpty(serverIp)) {
      Log.logError(TAG, "ip address is empty, logout.");
      notifyActivity(4, null);
      return;
    }
    stopQuery();

    Log.logAssert("TimeQryService", ResourceStrings.getString(R.string.opt_timeqry_start));

    // runQueryLoop sends action 1 once whenever it finds this global at 0, then puts it back to 1.
    settings.putGlobal("timeqry_update", 1);

    lastSyncTime = 0;
    stopped = false;
    worker = new TimeQryWorker(this);
    // The thread name carries the session id read from settings.
    queryThread = new Thread(worker, String.format("TimeQry [%s]", twfid));
    queryThread.start();
    Log.logError("TimeQryService", "TimeQryThread Started :" + queryThread.getId());
  }

  public synchronized void stopQuery() {
    // queryThread is cleared before the interrupt, so the loop's identity check fails even if the
    // interrupt does not break a blocking socket read. The worker is also told to stop.
    if (queryThread != null && queryThread.isAlive()) {
      Log.logError(TAG, "interrupt TimeQuery thread");
      Thread t = queryThread;
      queryThread = null;
      if (t != null) {
        t.interrupt();
      }
      worker.requestStop();
      worker = null;
    }
  }

  public long getServerTime() {
    // Returns connected milliseconds: only the ended spans after a failure, or those plus the
    // running span while connected. For example, 60000 ms accumulated plus a span begun 5000 ms
    // ago gives 65000.
    if (errorCount >= 1) {
      return accumulatedTime;
    } else if (connectStartTime > 0) {
      return accumulatedTime + System.currentTimeMillis() - connectStartTime;
    } else {
      return accumulatedTime;
    }
  }

  public ClientInfo getClientInfo() {
    return clientInfo;
  }

  /**
   * 执行TimeQuery的发送动作
   * @param immediate true通知时，立即执行发送，否则等待1S或者4S发送
   */
  public void requestQuery(boolean immediate) {
    // true sets one pending wakeup and notifies the loop. false sets the count to 0 and notifies
    // nobody, so it also discards any wakeups still pending.
    notifyWaiters(immediate ? 1 : 0);
  }

  private void notifyWaiters(int requestCount) {
    synchronized (waitLock) {
      // The count is overwritten, not added to, so a later call with 1 replaces a pending 5.
      pendingWakeups = requestCount;
      if (pendingWakeups > 0) {
        synchronized (waitLock) {
          waitLock.notifyAll();
        }
      }
    }
  }

  final Socket connect() {
    Log.logDebugFormat(TAG, "try to connect %s:%d", serverIp, port);
    Socket sock  = null;
    try {
      sock = new Socket();
      // A connect attempt gives up after 8 s.
      sock.connect(new InetSocketAddress(serverIp, port), 8*1000);

      // Only a completed handshake with an accepted first reply starts the connected span;
      // otherwise the socket is closed and null is returned.
      if (handshake(sock)) {
        connectStartTime = System.currentTimeMillis();
        Log.logDebugFormat(TAG, "connect vpn success, %s:%d", serverIp, port);
        return sock;
      }
      closeSocket(sock);
    } catch (Exception e) {
      closeSocket(sock);
      Log.logWarnFormat(TAG, "fail to connect [%s:%d], connect again later.", serverIp, port, e);
    }
    return null;
  }

  /**
   * 执行 1、发送TimeQuery信息。 2、执行sock.recv阻塞调用，同时阻塞1s。
   */
  void runQueryLoop(Socket sock) throws TimeQryException {
    String twfid;
    PacketBuilder builder = new PacketBuilder();
    QueryPacket queryPacket = new QueryPacket();

    Thread currentThread = Thread.currentThread();
    // Runs until the service is stopped, this thread is interrupted, or a later startQuery
    // replaces it as queryThread; each of these reaches the throw at the end.
    while (!stopped && !currentThread.isInterrupted() && currentThread == queryThread) {
      loopCount++;
      // 每次执行是重新读取twfid
      SettingManager settings = SettingManager.getInstance();
      // Read on every iteration so that a session id committed by updateSession is used from the
      // next query on.
      twfid = (String) settings.lookupSetting("twfid.twfid");

      Integer flag = (Integer)settings.getGlobal("timeqry_update");
      // The action starts at 3 and becomes 5 for server version 7.6.1 or later; an error while
      // reading or comparing the version keeps 3. forceQuery then picks 1 on every third
      // iteration, and a timeqry_update of 0 picks 1 and is reset to 1.
      int action = 3; // 版本不低于7.6.1时采用新timequery

      try {
        SystemConfiguration conf = SystemConfiguration.getInstance();
        String version = conf.getVersion();
        if (CommonUtils.compareVersionStrings(version, "7.6.1") >= 0) {
          action = 5;
        }
      } catch (Exception e) {
      }

      if (forceQuery) {
        if (loopCount % 3 == 0) {
          action = 1;
        }
      }

      if (flag != null && flag == 0) {
        action = 1;
        settings.putGlobal("timeqry_update", 1);
      }
      // Seconds since the epoch, truncated to int.
      int now = (int) (System.currentTimeMillis() / 1000);
      byte[] buf = builder.build(action, now, twfid.getBytes());
      try {
        sendBytes(sock, buf);
        receivePacket(sock, queryPacket);

        // Restarts the connected span only when this success follows a failure.
        if (errorCount > 0) {
          connectStartTime = System.currentTimeMillis();
        }
        // Each successful query uses up one pending wakeup.
        pendingWakeups--;
        errorCount = 0;
      } catch (TimeQryException e) {
        // A malformed packet makes errorCount at least 1, and any other failure adds one. Both
        // fold the connected span into accumulatedTime and return to the caller.
        if (errorCount < 1) {
          errorCount = 1;
        } else {
          errorCount++;
        }
        if (connectStartTime > 0) {
          accumulatedTime += System.currentTimeMillis() - connectStartTime;
        }
        connectStartTime = 0;
        Log.logErrorThrowable(TAG, " data package Exception, reconnect.", e);
        return;
      } catch (Exception e) {
        Log.logDebugThrowable(TAG, "fail to send or recv", e);
        errorCount++;
        Log.logError(TAG, "connect interrupt, timer:" + errorCount);
        if (connectStartTime > 0) {
          accumulatedTime += System.currentTimeMillis() - connectStartTime;
        }
        connectStartTime = 0;
        Log.logDebug(TAG, " interrupt time over max time, reconnect.");
        return;
      }
      try {
        // handleAck returns false on shutdown or on a non-positive timeout, which ends the loop
        // for this socket.
        if (errorCount == 0 && !handleAck(sock, queryPacket)) {
          return;
        }
        if (errorCount == 0 && (AckMessageType.ACK_NEWSESSION.getValue() == queryPacket.getAckType() || AckMessageType.ACK_CONNEC.getValue() == queryPacket.getAckType())) {
          // 连接或新会话应答后不等待，直接进行下一次查询
        } else {
          try {
            // Waits up to retryCount times for waitInterval each, leaving early when isIpChanged
            // reports a change. If a change is already pending here, every wait in this round
            // lasts 4 s. A pending wakeup ends the round after the first wait, but a new address
            // is recorded by the first check, so later checks report no change.
            long timeout = waitInterval;
            boolean interrupt = isIpChanged() ;
            if (interrupt) {
              timeout = 4 * 1000L;
            }
            for (int i = retryCount; i > 0; i--) {
              synchronized (waitLock) {
                // notifyWaiters ends this wait early; stopQuery's interrupt makes it throw
                // InterruptedException, which ends the loop.
                waitLock.wait(timeout);
              }
              interrupt = isIpChanged() ;
              if (interrupt) {
                break;
              }
            }
          } catch (InterruptedException e) {
            Log.logDebug(TAG, "Thread InterruptedException.");
            return;
          }
        }
      } catch (TimeQryException e) {
        Log.logErrorThrowable(TAG, "Check msg head failed,reconnect.", e);
        return;
      }
    }
    // Reached only when the loop condition fails.
    throw new TimeQryException("Time out exception!");
  }

  private boolean isIpChanged() {
    // A pending wakeup counts as a change without looking at the network interfaces.
    boolean interrupt =  pendingWakeups > 0;
    if (!interrupt) {
      try {
        String ip = "";
        // Takes the first usable address. Interfaces named tun0 or lo and interfaces that are down
        // are skipped, as are loopback and link-local addresses, and both loops stop once ip is
        // non-empty.
        for(Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces(); "".equals(ip) && en.hasMoreElements();) {
          NetworkInterface intf = en.nextElement();
          if ("tun0".equals(intf.getName())) {
            continue;
          }
          if ("lo".equals(intf.getName())) {
            continue;
          }
          if (!intf.isUp()) {
            continue;
          }

          for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); "".equals(ip) && enumIpAddr.hasMoreElements(); ) {
            InetAddress inetAddress = enumIpAddr.nextElement();
            if (inetAddress.isLoopbackAddress() || inetAddress.isLinkLocalAddress()) {
              continue;
            }
            ip = inetAddress.getHostAddress().toString();
            if (!"".equals(ip) && !lastIp.equals(ip)) {
              Log.logDebug(TAG, "preIp=" + lastIp + " nowIp=" + ip);
              interrupt = true;
            }
          }
        }
        // Stored even when empty, so an address that appears later is reported as a change. An
        // error while listing interfaces leaves lastIp as it was and reports no change.
        lastIp = ip;
      } catch(Exception e) {
      }
    }
    return interrupt;
  }

  /**
   * 握手验证
   *
   * @param sock
   *            socket实例
   * @return 握手及首个应答处理成功时为true
   */
  private boolean handshake(Socket sock) {
    boolean result;

    try {
      String twfid;
      SettingManager manager = SettingManager.getInstance();
      twfid = (String) manager.lookupSetting("twfid.twfid");
      // Sends the client random built from the session id, then reads a server hello of exactly
      // the length of HandshakeData's buffer, then sends the finished message.
      sendBytes(sock, HandshakeData.fillClientRandom(twfid.getBytes()));
      readBytes(sock, HandshakeData.getServerHello());
      sendBytes(sock, HandshakeData.getFinishedMessage());
      QueryPacket queryPacket = new QueryPacket();
      PacketBuilder builder = new PacketBuilder();
      // One query with action 4 follows, and its reply decides the result through handleAck. The
      // time field here is the millisecond clock cast to int, not the seconds that runQueryLoop
      // uses.
      byte[] buf = builder.build(4, (int) System.currentTimeMillis(), twfid.getBytes());
      sendBytes(sock, buf);
      receivePacket(sock, queryPacket);
      result = handleAck(sock, queryPacket);
    } catch (Exception e) {
      // Any failure closes the socket here and reports false; connect then calls closeSocket on it
      // as well.
      try {
        sock.close();
      } catch (Exception e1) {
        e1.printStackTrace();
      }

      Log.logErrorThrowable(TAG, "failed to exception.", e);
      return false;
    }
    return result;
  }

  private static void sendBytes(Socket sock, byte[] buffer) throws IOException {
    OutputStream os = sock.getOutputStream();
    os.write(buffer);
    os.flush();
  }

  private static int readBytes(Socket sock, byte[] buffer) throws TimeQryException, IOException {
    if (null == buffer) {
      throw new TimeQryException("Parameter invalid!");
    }
    // Fills the whole buffer or fails. Each read waits at most 8 s, a timeout surfaces as an
    // IOException, and end of stream throws IOException.
    int totalLength = buffer.length;
    sock.setSoTimeout(8000);
    int read = 0;
    int nBytes = 0;
    while (read < totalLength) {
      nBytes = sock.getInputStream().read(buffer, read, totalLength - read);
      if (nBytes == -1) {
        throw new IOException("Socket is closed!");
      }
      read += nBytes;
    }
    return totalLength;
  }

  /**
   * 获取网关TimeQuery事件
   * @param sock
   * @param packet
   * @return
   * @throws TimeQryException
   * @throws IOException
   */
  private static int receivePacket(Socket sock, QueryPacket packet) throws TimeQryException, IOException {
    sock.setSoTimeout(8000);
    byte[] buffer = packet.getBuffer();
    // The header is always 60 bytes; bytes 56..59 then give how many extension bytes follow.
    int totalLength = 60;
    int read = 0;
    int nBytes = 0;

    // 首先读取报文头
    while (read < totalLength) {
      nBytes = sock.getInputStream().read(buffer, read, totalLength - read);
      if (nBytes == -1) {
        throw new IOException("Socket is closed!");
      }
      read += nBytes;
    }

    if (!packet.isValidHeader()) {
      throw new TimeQryException("Time query invalid packet!");
    }

    // 判断是否存在扩展字段
    totalLength = ByteUtils.readInt(buffer, 56, 4);
    // The extension must fit after the header, so it can be 0 to 544 bytes in the 604-byte buffer.
    // A length of 4, for example, reads 4 more bytes and returns 64.
    if (totalLength < 0 || totalLength > buffer.length - 60) {
      throw new TimeQryException("Time query invalid packet!");
    }
    if (totalLength != 0) {
      read = 0;
      sock.setSoTimeout(8000);
      // 读取扩展字段
      while (read < totalLength) {
        // Extension bytes are stored from offset 60 onward, where getField60 reads them.
        nBytes = sock.getInputStream().read(buffer, 60 + read, totalLength - read);
        if (nBytes == -1) {
          throw new IOException("Socket is closed!");
        }
        read += nBytes;
      }
    }
    return 60 + totalLength;
  }

  /**
   * 处理网关返回信息
   * @param sock
   * @param queryPacket
   * @return
   * @throws TimeQryException
   */
  private boolean handleAck(Socket sock, QueryPacket queryPacket) throws TimeQryException {
    // Check msg header.
    if (!queryPacket.isValidHeader()) {
      throw new TimeQryException("Check msg head failed!");
    }

    // Get time query info.
    saveClientInfo(queryPacket);

    // Get ack type.
    AckMessageType ackType = AckMessageType.fromValue(queryPacket.getAckType());
    Log.logError("TimeQryService", "Get ack message type:"+ackType.name());
    switch (ackType) {
      case ACK_CONNEC:
        Log.logAssert("TimeQryService",ResourceStrings.getString(R.string.opt_timeqry_event_connected));
        Log.logDebugFormat(TAG, "connect server success, serv = %s:%d", serverIp, port);
        break;
      case ACK_QUERY_EXT:
        PrefsStore store = PrefsStore.getInstance();
        String originTime = store.getResTimestamp();
        // ACK_QUERY_EXT compares the int at offset 60 with the stored timestamp string; when one
        // is stored and they differ, message 2 goes to the handler. With no break, it then falls
        // through to ACK_QUERY, so the server time is updated as well.
        int resTime = queryPacket.getField60();
        if (!TextUtils.isEmpty(originTime) && !TextUtils.equals(String.valueOf(resTime), originTime)) {
          Log.logError("TimeQryService", "Rdp time is update");
          handler.sendEmptyMessage(2);
        }
      case ACK_QUERY:
        int ackTimeout = queryPacket.getTimeoutSeconds();
        // A non-positive timeout rejects the reply and ends the loop.
        if (ackTimeout <= 0) {
          Log.logWarnFormat(TAG, "time not right, time is %d.", ackTimeout);
          return false;
        }
        long now = System.currentTimeMillis();
        // The 1000L keeps the product in long; a timeout of 300 s sets serverTime to now plus
        // 300000 ms.
        serverTime.set(now + ackTimeout * 1000L);
        Log.logDebugFormat(TAG, "update time to %d, now is %d, ack timeout is %d.", serverTime.get(), now, ackTimeout);
        break;
      case ACK_SHUTDOWN:
        Log.logError(TAG, "recv a shutdown command.");
        Log.logAssert("TimeQryService", ResourceStrings.getString(R.string.opt_timeqry_event_shutdown));
        handleShutdown(queryPacket);
        // Returning false ends the query loop after message type 1 has been posted to the UI.
        return false;
      case ACK_NEWSESSION:  // 用于更新session id
        Log.logError(TAG, " update session.");
        Log.logAssert("TimeQryService", ResourceStrings.getString(R.string.opt_timeqry_event_newsession));
        updateSession(queryPacket);
        break;
      case ACK_UPDATE:
        Log.logDebug(TAG, " update time ok.");
        Log.logAssert("TimeQryService", ResourceStrings.getString(R.string.opt_timeqry_event_updatetime));
        break;
      default:
        Log.logWarnFormat(TAG, "unkown type = %d.", ackType);
    }
    return true;
  }

  private void updateSession(QueryPacket queryPacket) {
    AWorkAppState.getInstance().getSvpnSession();
    String oldSessionId;
    SettingManager settings = SettingManager.getInstance();
    oldSessionId = (String) settings.lookupSetting("twfid.twfid");

    String newSessionId = queryPacket.getSessionId();
    Log.logDebugFormat(TAG, "try update session from %s -> %s",
        abbreviate(oldSessionId),
        abbreviate(newSessionId));

    // Handler message 4 is sent before the logout request, and message 3 only after a successful
    // one.
    handler.sendEmptyMessage(4);
    String host = (String)settings.getGlobal("global_host");
    boolean result = logoutOldSession(host, oldSessionId, newSessionId);
    if (!result) {
      Log.logDebug(TAG, "logout old session failed, try query again");
      // A failed logout keeps the old session and wakes the loop for an immediate new query.
      requestQuery(true);
    } else {
      // Committing means setting both cookies, posting UI message type 2 with the new id, saving
      // the setting and sending the session-changed event.
      if (TextUtils.equals(oldSessionId, (CharSequence) settings.lookupSetting("twfid.twfid"))) {
        // 注销期间会话未被他处更改，提交新会话
        Log.logError(TAG, "logout out session finished, commit new session");

        HttpConnect connect = new HttpConnect();
        connect.setCookie(host, "TWFID", newSessionId);
        connect.setCookie(host, "MOBILETWFID", newSessionId);
        notifyActivity(2, newSessionId);
        // Saving the setting makes the next loop iteration send the new id.
        settings.putSetting("twfid.twfid", newSessionId);
        settings.saveTwfid();
        AWorkEventBus.getInstance().sendEvent(AWorkEvent.EVENT_SESSION_CHANGED);
      } else {
        Log.logDebug(TAG, "session updated by other people during logging out old session");
      }

      handler.sendEmptyMessage(3);
    }
  }

  private boolean logoutOldSession(String host, String oldSessionId, String newSessionId) {
    // POSTs a logout for the old session while presenting the new session id in both cookies,
    // along with the copied global cookies. Success means a body of exactly "logout=done"; an
    // SFException counts as failure.
    final String url =
        host + "/por/timequery.csp?msg=logout&oldsessid="
            + oldSessionId + "&allocateVip=1";
    SystemConfiguration conf = SystemConfiguration.getInstance();
    // The cipher suite and version code come from SystemConfiguration and are passed through to
    // the request.
    String suite = conf.getSslCipherSuite();
    long version = conf.getGmVersionCode();
    HttpConnect conn = new HttpConnect();

    conn.setCookieMode(CookieAction.COPY_GLOBAL_COOKIES)
        .setCookie(host, "TWFID", newSessionId)
        .setCookie(host, "MOBILETWFID", newSessionId);
    try {
      String content = conn.requestString(url, null,
          "POST", suite,
          version);
      if (TextUtils.equals(content, "logout=done")) {
        return true;
      } else {
        Log.logDebug("TimeQryService", "logout old session get unexpected response: " + content);
        return false;
      }
    } catch (SFException e) {
      Log.logErrorThrowable("TimeQryService", "logout old session failed", e);
      return false;
    }
  }

  private void saveClientInfo(QueryPacket queryPacket) {
    // handleAck calls this for every reply that passes the header check, before the ack type is
    // known. Offset 48 goes to txBytes and offset 40 to rxBytes.
    clientInfo.txBytes = queryPacket.getField48();
    clientInfo.rxBytes = queryPacket.getField40();
    clientInfo.field32 = queryPacket.getField32();
    clientInfo.field36 = queryPacket.getField36();
  }

  private void handleShutdown(QueryPacket queryPacket) {
    // Message type 1 tells the UI to log out; the packet's contents are not read.
    notifyActivity(1, null);
    Log.logError(TAG, " time query notify cs to logout.");
  }
  /**
   * 通知用户提示框
   * @param msgType
   * @param arg
   */
  void notifyActivity(int msgType, String arg) {
    Log.logDebugFormat(TAG, "Notify activity type:%d, session id:%s", msgType, abbreviate(arg));
    // The message is posted on the session's event bus as a TimeQryMessage carrying the type and
    // the optional session id.
    AWorkAppState.getInstance().getSvpnSession().getEventBus().post(new TimeQryMessage(msgType, arg));
  }

  private void registerRestartReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.garsadex.action.ACTION_RESTART_TIMEQRY");
    registerReceiver(restartReceiver, filter);
  }

  private void unregisterRestartReceiver() {
    unregisterReceiver(restartReceiver);
  }

  static void closeSocket(Socket socket) {
    // Accepts null and ignores close errors, so it can follow a socket that handshake has already
    // closed.
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (Exception e) {
    }
  }
  private static String abbreviate(String sessionId) {
    // Logs keep only the first eight characters of a session id, with separate markers for null
    // and empty.
    if (sessionId == null) return "null";
    if (sessionId.length() == 0) return "empty";
    return sessionId.substring(0, 8);
  }

  /**
   * Bound to the main looper, so the messages 2, 3 and 4 sent above are handled on the main
   * thread.
   */
  TimeQryHandler handler = new TimeQryHandler(Looper.getMainLooper(), this);
  private BroadcastReceiver restartReceiver = new RestartReceiver(this);
}
