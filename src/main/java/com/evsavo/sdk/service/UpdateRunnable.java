/*
 * Worker body that announces the download, reads the file size through UpdateManager, then
 * downloads with a DownloadCallback bound to that size. Any exception, from the size lookup or the
 * download, becomes one MSG_ERROR message, so the handler clears the notification and shows a
 * retry toast.
 */
package com.evsavo.sdk.service;

import android.os.Message;

import com.evsavo.sdk.update.UpdateManager;

class UpdateRunnable implements Runnable {
    final UpdateService service;

    UpdateRunnable(UpdateService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            Message msg = new Message();
            msg.what = UpdateService.MSG_START;
            msg.getData().putString("startMessage", "正在后台下载...");
            service.mHandler.sendMessage(msg);
            //开始下载
            UpdateManager updateManager = new UpdateManager(service, service.downloadUrl, service.downloadDir, service.threadCount);
            // Read once before the download starts; every progress message compares against this
            // value.
            final int fileSize = updateManager.getFileSize();
            updateManager.download(new DownloadCallback(this, fileSize));
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = UpdateService.MSG_ERROR;
            msg.getData().putString("message", "下载失败，请稍后重试");
            service.mHandler.sendMessage(msg);
        }
    }
}
