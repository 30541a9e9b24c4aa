/*
 * Applies download events to UpdateService's notification and toasts on the handler's thread, so
 * the worker thread only posts messages. MSG_PROGRESS redraws the progress bar and, once size
 * equals length, clears the notification and launches install of the target file; MSG_ERROR clears
 * the notification and shows the message; MSG_START only shows a toast.
 */
package com.evsavo.sdk.service;

import android.os.Handler;
import android.os.Message;

import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.Util;

class UpdateHandler extends Handler {
    final UpdateService service;

    UpdateHandler(UpdateService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UpdateService.MSG_PROGRESS:
                int length = msg.getData().getInt("length");
                int size = msg.getData().getInt("size");
                // Float division: 2,500,000 of 10,000,000 bytes gives 0.25, so progress becomes
                // 25.
                float fraction = (float) size / length;
                service.progress = (int) (fraction * 100);
                //设置进度
                service.remoteViews.setProgressBar(FlyMResource.id("fly_pb_update_progress"), 100, service.progress, false);
                service.remoteViews.setTextViewText(FlyMResource.id("fly_tv_update_progress"), "已下载：" + Util.doubleTrans(fraction * 100.0F, false) + "%");
                //主要是刷新通知栏
                service.notification.contentView = service.remoteViews;
                service.notificationManager.notify(service.notificationId, service.notification);
                // Completion needs an exact match with the total captured before the download
                // began.
                if (size == length) {
                    service.progress = 0;
                    service.notificationManager.cancel(service.notificationId);
                    Util.showToast(service, "下载成功");
                    service.installApk(service, service.targetFile);
                }
                break;
            // Errors carry their text under "message", set by UpdateRunnable or UpdateService.
            case UpdateService.MSG_ERROR:
                service.notificationManager.cancel(service.notificationId);
                String message = msg.getData().getString("message");
                Util.showToast(service, message);
                break;
            case UpdateService.MSG_START:
                String startMessage = msg.getData().getString("startMessage");
                Util.showToast(service, startMessage);
                break;
        }
    }
}
