/*
 * Forwards each download progress report to UpdateService's handler as an MSG_PROGRESS message
 * carrying the fixed total file size and the size reported so far.
 */
package com.evsavo.sdk.service;

import android.os.Message;

import com.evsavo.sdk.callback.IDownLoadCallback;

class DownloadCallback implements IDownLoadCallback {
    final UpdateRunnable runnable;
    final int fileSize;

    DownloadCallback(UpdateRunnable runnable, int fileSize) {
        this.runnable = runnable;
        this.fileSize = fileSize;
    }

    @Override
    public void onDownloadSize(int size) {
        Message msg = new Message();
        msg.what = UpdateService.MSG_PROGRESS;
        msg.getData().putInt("length", fileSize);
        msg.getData().putInt("size", size);
        // sendMessage only queues the work; the handler updates the notification on its own
        // thread.
        runnable.service.mHandler.sendMessage(msg);
    }
}
