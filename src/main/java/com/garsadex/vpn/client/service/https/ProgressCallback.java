package com.garsadex.vpn.client.service.https;

/**
 * Counts are long, unlike BufferReader's int sizes, so progress past 2^31 bytes still fits.
 */
public interface ProgressCallback {
    /**
     * 用来继续触发进度通知。
     * 
     * @param size
     *            已下载或上传文件的大小。
     * @param total
     *            文件总大小，如果服务器没有返回，则上传size和total一样，下载为-1。
     * @return 若返回0，表示继续，否则停止上传/下载。
     */
    int onProgress(long size, long total);
}
