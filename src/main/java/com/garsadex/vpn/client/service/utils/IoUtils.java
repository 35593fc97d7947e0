/*
 * Reads a whole stream into a string in a named charset and offers close helpers that accept null
 * for streams, HttpRequest and ParcelFileDescriptor. readToString does not close the input stream,
 * so the caller keeps ownership of it and must close it.
 */
package com.garsadex.vpn.client.service.utils;

import android.os.ParcelFileDescriptor;

import com.garsadex.vpn.client.service.https.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO工具类。
 */
public class IoUtils {

    /**
     * 读取文本输入流中的文本为字符串。输入流必须是已经编码过的。
     *
     * @param inputStream IO输入流。
     * @param charsetName 文本编码名字
     * @return 读取到的文本字符串。
     */
    public static String readToString(InputStream inputStream, String charsetName) throws IOException {

        final int bufferSize = 4096;
        byte[] buf = new byte[bufferSize];
        ByteArrayOutputStream baos = null;

        try{
            baos = new ByteArrayOutputStream(bufferSize);
            int r;
            // Copies 4096-byte chunks until read returns -1. An unknown charsetName makes toString
            // throw UnsupportedEncodingException after the whole stream has been read.
            while ((r = inputStream.read(buf)) > 0) {
                baos.write(buf, 0, r);
            }
            return baos.toString(charsetName);
        }finally{
            closeQuietly(baos);
        }
    }

    public static void closeQuietly(InputStream inputStream) {
        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (IOException ignore) {
                // don't care
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream) {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException ignore) {
                // don't care
            }
        }
    }

    /**
     * There is no try here, so anything HttpRequest.close throws reaches the caller.
     */
    public static void closeQuietly(HttpRequest httpRequest) {
        if (null != httpRequest) {
            httpRequest.close();
        }
    }

    public static void closeQuietly(ParcelFileDescriptor parcelFileDescriptor) {
        if (null != parcelFileDescriptor) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException ignore) {
                // don't care
            }
        }
    }
}
