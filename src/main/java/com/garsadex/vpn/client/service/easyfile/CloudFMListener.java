package com.garsadex.vpn.client.service.easyfile;

/**
 * These callbacks run on whichever thread runs the task Runnables that call them.
 */
public interface CloudFMListener {
    /**
     * 功能描述: 文件管理执行操作后，该回调方法用于获取执行结果
     *
     * @param taskId 操作ID
     * @param result 操作结果，对于列表操作为排序后的 ArrayList 对象
     */
    void onResult(int taskId, Object result);

    /**
     * 功能描述: 该回调方法用于返回操作状态
     *
     * @param taskID    操作类型
     * @param errorCode 操作状态或错误码，6表示操作失败
     */
    void onStatusChanged(int taskID, int errorCode);
}
