/*
 * Background service that downloads an update package to external storage and shows its progress
 * in an ongoing notification. onStartCommand reads the url and downPath extras, builds the
 * notification and target paths, then startDownload runs UpdateRunnable on a worker thread when
 * storage is mounted. The worker posts to mHandler, an UpdateHandler that updates the fields here
 * and calls installApk when done; onDestroy clears the notification and interrupts the worker.
 */
package com.evsavo.sdk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.evsavo.sdk.utils.DeviceUtil;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.SdkConstants;

import java.io.File;

public class UpdateService extends Service {
    /**
     * Message codes shared with UpdateHandler, UpdateRunnable and DownloadCallback.
     */
    static final int MSG_PROGRESS = 1;
    static final int MSG_ERROR = 2;
    static final int MSG_START = 3;
    private String downPath;
    String downloadUrl;
    File downloadDir;
    File targetFile;
    int progress;
    NotificationManager notificationManager;
    Notification notification;
    RemoteViews remoteViews;
    /**
     * One id for every notify and cancel, so each update replaces the same notification.
     */
    int notificationId = 1234;
    int threadCount = 5;


    /**
     * Starts the system package installer on the file through a file Uri; any failure is only
     * logged.
     */
    final void installApk(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new UpdateHandler(this);

    private void startDownload() {
        String status = Environment.getExternalStorageState();
        // Without mounted storage no thread starts and an error toast is posted instead.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // A start while a download runs leaves it to run; a later one downloads anew.
            if (!mThread.isAlive()) {
                mThread = new Thread(new UpdateRunnable(this));
                mThread.start();
            }
        } else {
            Message msg = new Message();
            msg.what = MSG_ERROR;
            msg.getData().putString("message", "请检查SD卡是否存在或是否开启了存储权限!");
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Never started itself: the first startDownload finds it not alive and replaces it with a
     * fresh thread.
     */
    Thread mThread = new Thread(new UpdateRunnable(this));

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.cancel(notificationId);
        // interrupt signals the worker thread but does not wait for it to end.
        mThread.interrupt();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FlyMResource.initInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = DeviceUtil.getAppIcon(this);
        // 这里设置的是TickerText，也就是通知刚刚出现时，状态栏上显示的文本
        notification.tickerText = DeviceUtil.getAppName(this);
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // 自定义通知栏布局
        remoteViews = new RemoteViews(getPackageName(), FlyMResource.layout("fly_sdk_update"));
        notification.contentView = remoteViews;

        remoteViews.setTextViewText(FlyMResource.id("fly_tv_update_appName"), DeviceUtil.getAppName(this));
        remoteViews.setImageViewResource(FlyMResource.id("fly_img_update_logo"), DeviceUtil.getAppIcon(this));


        //发送一个通知
        notificationManager.notify(notificationId, notification);
        downloadUrl = intent.getStringExtra("url");
        downPath = intent.getStringExtra("downPath");
        downloadDir = new File(SdkConstants.EXTERNAL_STORAGE_DIR, downPath);
        // The file name is the url after its last slash, so a url ending in "/app.apk" saves to
        // downPath + "/app.apk".
        targetFile = new File(SdkConstants.EXTERNAL_STORAGE_DIR, downPath + "/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
        startDownload();
        // Restarted after its process is gone, the service gets this intent again and resumes.
        return START_REDELIVER_INTENT;
    }

}
