/*
 * Sends MDM requests of one message type through an MdmSessionService, behind the inherited
 * MdmHttpSender interface. Plain requests and file uploads are checked for empty input and a size
 * ceiling, given send and receive timeouts, and passed to the session. The inherited connected
 * flag is then set from whether a reply came back.
 */
package com.garsadex.vpn.client.service.mdm;

import android.util.Log;

import java.io.File;

/**
 * mdm session 请求封装
 * 
 */
public class MdmSessionRequest extends MdmHttpSender {

    static final String TAG = "mdm_" + MdmSessionRequest.class.getSimpleName();

    /**
     * Passed unchanged on every request from this instance; it stays 0 when the single-argument
     * constructor is used.
     */
    int msgType; // /< 请求消息类型
    /**
     * Null when the single-argument constructor is used, in which case every send returns null.
     */
    private MdmSessionService session; // /< session 句柄

    /**
     * 构造函数
     * 
     * @param config mdm配置
     * @param msgType 消息类型
     * @param sessionService session service
     */
    public MdmSessionRequest(MdmConfig config, int msgType, MdmSessionService sessionService) {
        this(config);
        Log.i(TAG, "MdmSession..msgType=" + msgType + " config:" + config);
        this.msgType = msgType;
        this.session = sessionService;
    }

    /**
     * 构造函数
     * 
     * @param config mdm配置
     */
    public MdmSessionRequest(MdmConfig config) {
        super(config);
    }

    @Override
    public byte[] sendRequest(byte[] data) {
        // Uses a fixed 30000 timeout, which the method below splits into 15000 for sending and
        // 15000 for receiving.
        return sendRequestWithTimeout(data, 30 * 1000);
    }

    @Override
    public byte[] sendRequestWithTimeout(byte[] data, int timeout) {
        if (null == data || data.length == 0) {
            return null;
        }
        if (data.length > 10485660) { // 约10M上限
            Log.e(TAG, "data to large!!");
            return null;
        }

        // A negative timeout leaves both limits at Integer.MAX_VALUE.
        int sendTimeoutSeconds = Integer.MAX_VALUE;
        int recvTimeoutSeconds = Integer.MAX_VALUE;
        if (timeout >= 0) { // 向上 正 整数
            // Half the timeout, rounded up, computed in long so that a timeout of
            // Integer.MAX_VALUE cannot overflow: 30000 gives 15000, and 3 gives 2.
            sendTimeoutSeconds = (int) ((timeout + 1L) / 2L);
            recvTimeoutSeconds = (int) ((timeout + 1L) / 2L);
        }

        byte[] resultData = sendRaw(msgType, data, data.length, sendTimeoutSeconds, recvTimeoutSeconds);

        // connected reflects only the last call that reached this point: a null result, including
        // one caused by a missing session, marks it false. The early rejections above return
        // before this and leave connected unchanged.
        if (null != resultData) {
            this.connected = true;
        }
        else {
            this.connected = false;
        }

        return resultData;
    }

    @Override
    public byte[] uploadFile(byte[] data, File file) {
        // Rejects null or empty data, and any file that is missing or is not a regular file,
        // without touching connected.
        if (null == data || null == file || data.length == 0 || !file.isFile()) {
            return null;
        }

        if (data.length > 10485660) { // 约10M上限
            Log.e(TAG, "data to large!!cancel request");
            return null;
        }

        long fileLen = file.length();

        // The limit applies to the plist and the file together; fileLen is a long, so the sum is
        // computed in long.
        if (data.length + fileLen > 10485660L) { // 约10M上限
            Log.e(TAG, "data to large!!cancel request");
            return null;
        }

        Log.d(TAG, "send file plist.length:" + data.length + " filelen:" + fileLen);

        // Unlike sendRequestWithTimeout, these 300000 timeouts are passed straight through without
        // halving.
        byte[] resultData = sendFileRaw(msgType, data, data.length, file.getAbsolutePath(), 300 * 1000, 300 * 1000);
        if (null != resultData) {
            this.connected = true;
        }
        else {
            this.connected = false;
        }

        return resultData;
    }

    /**
     * 发送消息
     * 
     * @param type 消息类型
     * @param input 消息内容
     * @param inputLen 消息内容长度
     * @param sendTimeout 发送超时时长
     * @param recvTimout 接收超时时长
     * @return 返回生成的数据
     */
    private byte[] sendRaw(int type, byte[] input, int inputLen, int sendTimeout, int recvTimout) {
        if (session == null) {
            return null;
        }
        return session.request(type, input, inputLen, sendTimeout, recvTimout);
    }

    /**
     * 上传文件
     * 
     * @param type 请求消息类型
     * @param input 请求消息内容
     * @param inputLen 请求消息长度
     * @param sendfile 要上传的文件路径
     * @param sendTimeout 发送超时时长
     * @param recvTimout 接收超时时长
     * @return 返回上传文件的响应信息
     */
    private byte[] sendFileRaw(int type, byte[] input, int inputLen, String sendfile, int sendTimeout, int recvTimout) {
        if (session == null) {
            return null;
        }

        return session.requestSendFile(type, input, inputLen, sendfile, sendTimeout, recvTimout);
    }

}
