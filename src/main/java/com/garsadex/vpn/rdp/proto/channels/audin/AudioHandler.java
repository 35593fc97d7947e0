/*
 * Does all microphone work on the looper it is given, driven by four message codes: 1 applies a
 * format, 2 opens the recorder and reads, 3 stops and releases it, and 4 stops it and quits the
 * looper. While recording, readLoop keeps handleMessage busy, so queued messages wait until
 * another thread clears the volatile recording flag through stopReading. Captured chunks go
 * straight out through AudinChannel.sendBytes, and format bytes go out through
 * AudinChannel.updateFormat.
 */
package com.garsadex.vpn.rdp.proto.channels.audin;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpPacket;

public class AudioHandler extends Handler {

    AudioRecord  recorder    = null;
    int          bufferSize  = 0;
    private int  readSize    = 0;
    private RdpPacket   buffer = null;
    /**
     * Volatile because other threads write it and readLoop reads it on the looper thread.
     */
    private volatile boolean recording = false;
    private AudinChannel channel   = null;
    private int  format      = -1;

    public AudioHandler(Looper looper, AudinChannel audinChannel) {
        super(looper);
        channel = audinChannel;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 协议格式
                setFormat(msg.arg1, (byte[]) msg.obj);
                break;
            case 2:
                openRecorder();
                break;
            case 3:
                stopRecorder();
                break;
            case 4:
                shutdown();
                break;
            default:
                Log.logError("AudinHandle", "audin handle unkown msg:" + msg.what);
                break;
        }
    }

    public void stopReading() {
        recording = false;
    }

    /**
     * Drops pending open, stop and shutdown requests but leaves format messages queued.
     */
    public void cancelMessages() {
        this.removeMessages(2);
        this.removeMessages(3);
        this.removeMessages(4);
    }

    private void initRecorder() {
        int recorderBufferSize = 0;
        int recordChannelCfg = 3;
        int recordFormat = 2;
        int sampleRate = 22050;

        // Picks the rate and channel setting from the format code; for example, code 6 gives 8000
        // Hz, and any code not listed leaves sampleRate at 0, so no recorder is built.
        switch (format) {
            case 1:
                sampleRate = 22050;
                recordChannelCfg = 3;
                break;
            case 2:
                sampleRate = 22050;
                recordChannelCfg = 2;
                break;
            case 6:
                sampleRate = 8000;
                recordChannelCfg = 2;
                break;
            case 17:
                sampleRate = 44100;
                recordChannelCfg = 2;
                break;
            default:
                sampleRate = 0; // can not support
                break;
        }

        if (sampleRate > 0) {
            recorderBufferSize = AudioRecord.getMinBufferSize(sampleRate, recordChannelCfg, recordFormat);
            bufferSize = recorderBufferSize;
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, recordChannelCfg, recordFormat,
                    recorderBufferSize);
            // The packet is sized to the minimum buffer, so each read fetches at most that many
            // bytes.
            buffer = new RdpPacket(recorderBufferSize);
        }
        Log.logDebug("audin", "audin init end...format:" + format);
    }

    private void openRecorder() {
        Log.logDebug("AudinHandle", "audin handle open recorder.");

        // 初始化
        if (recorder == null) {
            initRecorder();
        }

        // Still null when the format is unsupported or not yet set (format stays -1), so open does
        // nothing until a supported format arrives.
        if (recorder == null) {
            Log.logError("AudinHandle", "init audio recorder fail.");
            return;
        }

        recording = true;
        recorder.startRecording();
        readLoop();
    }

    private void stopRecorder() {
        Log.logDebug("AudinHandle", "audin handle stop recorder.");
        // 停止录音
        recording = false;
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    private void shutdown() {
        stopRecorder();
        this.getLooper().quit();
    }

    /**
     * Holds the looper until recording turns false and forwards only reads that returned bytes.
     */
    private void readLoop() {
        while (recording) {
            readSize = recorder.read(buffer.getBuffer(), 0, buffer.capacity());
            if (readSize > 0) {
                channel.sendBytes(buffer.getBuffer(), readSize);
            }
        }
    }

    private void setFormat(int newFormat, byte[] format) {
        Log.logDebug("AudinHandle", "audin handle setformat..." + newFormat);
        // 需要改变format
        boolean wasRecording = (recorder != null);
        if (this.format != newFormat) {
            this.format = newFormat;
            stopRecorder();
        }

        channel.updateFormat(format);

        // 继续开启record
        if (wasRecording) {
            // Re-queues an open so initRecorder builds a recorder for the new format.
            this.sendEmptyMessage(2);
        }
    }

}
