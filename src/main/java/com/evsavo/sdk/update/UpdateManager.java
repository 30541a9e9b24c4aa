/*
 * Downloads one file over several threads. The constructor asks the server for the file's size and
 * splits it into threadCount equal blocks; each thread fetches the rest of its block with a Range
 * request and writes it into downloadDir under the url's file name. How far each thread has got is
 * kept in the flydown table through UpdateDao, keyed by the url, so a download cut midway resumes
 * from the saved lengths. download reports the bytes done so far whenever they change, and removes
 * the url's rows once every block is complete; a block that breaks off ends it with an IOException.
 */
package com.evsavo.sdk.update;

import android.content.Context;

import com.evsavo.sdk.callback.IDownLoadCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
    private static final int TIMEOUT = 10 * 1000;

    private final String downloadUrl;
    private final File saveFile;
    private final UpdateDao updateDao;
    private final Map<Integer, Integer> data = new HashMap<>();
    private final DownloadThread[] threads;
    private final int fileSize;
    private final int block;
    private int downloadSize = 0;

    public UpdateManager(Context context, String url, File downloadDir, int threadCount) throws Exception {
        this.downloadUrl = url;
        this.updateDao = new UpdateDao(context);
        this.threads = new DownloadThread[threadCount];
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setRequestMethod("HEAD");
        int responseCode = conn.getResponseCode();
        fileSize = conn.getContentLength();
        conn.disconnect();
        if (responseCode != HttpURLConnection.HTTP_OK || fileSize <= 0) {
            throw new RuntimeException("Unknown file size, response code " + responseCode);
        }
        saveFile = new File(downloadDir, url.substring(url.lastIndexOf('/') + 1));
        Map<Integer, Integer> saved = updateDao.getData(url);
        if (saved.size() == threadCount) {
            for (Map.Entry<Integer, Integer> entry : saved.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
                downloadSize += entry.getValue();
            }
        }
        block = (fileSize + threadCount - 1) / threadCount;
    }

    public int getFileSize() {
        return fileSize;
    }

    synchronized void append(int size) {
        downloadSize += size;
    }

    synchronized void update(int threadId, int downLength) {
        data.put(threadId, downLength);
    }

    public int download(IDownLoadCallback callback) throws Exception {
        RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
        file.setLength(fileSize);
        file.close();
        if (data.size() != threads.length) {
            data.clear();
            for (int i = 0; i < threads.length; i++) {
                data.put(i + 1, 0);
            }
            updateDao.delete(downloadUrl);
            updateDao.save(downloadUrl, data);
        }
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new DownloadThread(i + 1, data.get(i + 1));
            threads[i].start();
        }
        int reported = -1;
        boolean notFinished = true;
        boolean failed = false;
        while (notFinished && !failed) {
            Thread.sleep(100);
            notFinished = false;
            for (int i = 0; i < threads.length; i++) {
                if (!threads[i].finished) {
                    notFinished = true;
                    failed |= threads[i].failed;
                }
            }
            Map<Integer, Integer> lengths;
            int size;
            synchronized (this) {
                lengths = new HashMap<>(data);
                size = downloadSize;
            }
            updateDao.update(downloadUrl, lengths);
            if (size != reported && callback != null) {
                reported = size;
                callback.onDownloadSize(size);
            }
        }
        if (failed) {
            // The saved lengths let the next start fetch only the rest.
            throw new IOException("Download of " + downloadUrl + " broke off");
        }
        updateDao.delete(downloadUrl);
        return downloadSize;
    }

    private final class DownloadThread extends Thread {
        private final int threadId;
        private int downLength;
        volatile boolean finished = false;
        volatile boolean failed = false;

        DownloadThread(int threadId, int downLength) {
            this.threadId = threadId;
            this.downLength = downLength;
        }

        @Override
        public void run() {
            int start = block * (threadId - 1) + downLength;
            int end = Math.min(block * threadId, fileSize) - 1;
            if (start > end) {
                finished = true;
                return;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                InputStream in = conn.getInputStream();
                RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
                out.seek(start);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    downLength += len;
                    update(threadId, downLength);
                    append(len);
                }
                out.close();
                in.close();
                finished = block * (threadId - 1) + downLength > end;
                failed = !finished;
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
    }
}
