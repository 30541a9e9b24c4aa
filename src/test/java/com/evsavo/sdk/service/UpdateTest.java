/*
 * Tests the update flow. The stub server offers an update, initSdk raises the prompt, and
 * answering yes starts UpdateService with the url. The service downloads into external storage,
 * asks to install, shows 100% and clears its saved progress. Other tests cover a download that
 * cannot start, the extra confirm off wifi, declining, and UpdateManager resuming from block
 * lengths saved in UpdateDao.
 */
package com.evsavo.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsavo.sdk.EvsaVo;
import com.evsavo.sdk.SdkTestCase;
import com.evsavo.sdk.callback.IExitCallBack;
import com.evsavo.sdk.update.UpdateDao;
import com.evsavo.sdk.update.UpdateManager;
import com.evsavo.sdk.utils.SdkConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UpdateTest extends SdkTestCase {

    /**
     * Seeding Random with the size makes the bytes repeatable for a given size.
     */
    private static byte[] apk(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /**
     * With a connected wifi as the active network, the prompt skips the mobile-network question
     * asked in onAMobileNetworkItAsksOnceMore.
     */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /**
     * The offer must be in place before initSdk, whose prompt the tests answer next.
     */
    private String initWithUpdate(byte[] file) {
        String url = server.offerUpdate("9.9", file);
        initSdk();
        return url;
    }

    @Test
    public void updateDownloadsTheFileAndAsksToInstallIt() throws Exception {
        onWifi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] file = apk(300001);
        String url = initWithUpdate(file);
        assertEquals("发现新版本，是否更新？", answerAlert(true));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(url, start.getStringExtra("url"));

        // The service is started with the very intent the prompt started.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        Intent[] install = new Intent[1];
        // The one-slot array lets the polling lambda keep the intent it found.
        waitFor("the install intent", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file is saved under the external storage dir as game-<version>.apk, here
        // game-9.9.apk.
        File saved = new File(SdkConstants.EXTERNAL_STORAGE_DIR, "/EvsaVo/download/update/game-9.9.apk");
        assertEquals(saved.getPath(), install[0].getData().getPath());
        assertArrayEquals(file, Files.readAllBytes(saved.toPath()));
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // Applying remoteViews inflates the notification layout so its progress text can be read.
        TextView progress = service.remoteViews.apply(game, new FrameLayout(game))
                .findViewById(id("fly_tv_update_progress"));
        assertEquals("已下载：100.00%", progress.getText().toString());
        // After success, UpdateDao keeps no record for the url.
        assertTrue(new UpdateDao(game).getData(url).isEmpty());

        // Leaving the game stops the update service.
        EvsaVo.getInstance(game).exitGame(true, new IExitCallBack() {
            @Override
            public void onSuccess() {
                events.add("exit");
            }

            @Override
            public void onCancel() {
            }
        });
        answerAlert(true);
        // Exiting the game stops the same service intent that was started.
        assertEquals(start, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void downloadThatCannotStartIsReportedAndMayBeStartedAgain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = server.offerUpdate("9.7", apk(1000));
        // Withdrawing the offer leaves the url with nothing to serve, so the download cannot
        // start.
        server.withdrawUpdate();
        Intent start = new Intent(game, UpdateService.class).putExtra("url", url)
                .putExtra("downPath", "/EvsaVo/download/update");
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
        // Restarted by the system, the service gets its intent back.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1));
        waitFor("the failure", () -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failed download leaves no notification behind.
        assertNull(shadowOf(notifications).getNotification(service.notificationId));

        // Reset so the second check needs a fresh toast, proving the restart failed again.
        ShadowToast.reset();
        service.onStartCommand(start, 0, 2);
        waitFor("the failure again", () -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onAMobileNetworkItAsksOnceMore() {
        initWithUpdate(apk(1000));
        // Without onWifi, the first yes leads to a second alert naming the network type.
        answerAlert(true);
        String second = answerAlert(true);
        assertTrue(second, second.startsWith("检测到您使用的是") && second.endsWith("网络，\n是否继续更新？"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
    }

    @Test
    public void notNowStartsNothing() {
        initWithUpdate(apk(1000));
        answerAlert(false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void cutDownloadResumesFromTheSavedLengths() throws Exception {
        byte[] file = apk(100000);
        String url = server.offerUpdate("9.8", file);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update");
        dir.mkdirs();
        // 100000 bytes in 5 blocks of 20000. The part file holds all of block 1 plus the first 100
        // bytes of block 2, matching the lengths saved below.
        int block = file.length / 5;
        try (RandomAccessFile part = new RandomAccessFile(new File(dir, "game-9.8.apk"), "rw")) {
            part.write(file, 0, block + 100);
        }
        Map<Integer, Integer> saved = new HashMap<>();
        saved.put(1, block);
        saved.put(2, 100);
        saved.put(3, 0);
        saved.put(4, 0);
        saved.put(5, 0);
        new UpdateDao(game).save(url, saved);

        // 5 matches the five block entries saved for the url.
        UpdateManager manager = new UpdateManager(game, url, dir, 5);
        int[] reported = new int[1];
        manager.download(size -> reported[0] = size);
        assertEquals(file.length, reported[0]);
        // Only the missing bytes are fetched: 100000 - 20000 - 100 = 79900.
        assertEquals(file.length - block - 100, server.servedUpdateBytes());
        assertArrayEquals(file, Files.readAllBytes(new File(dir, "game-9.8.apk").toPath()));
        assertTrue(new UpdateDao(game).getData(url).isEmpty());
    }
}
