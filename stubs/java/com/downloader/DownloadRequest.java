// Stand-in for PRDownloader (com.downloader): one HTTP GET into dirPath/fileName, run on a
// background thread; every listener is called on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PRDownloader");
        t.setDaemon(true);
        return t;
    });
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(final OnDownloadListener listener) {
        // Ids here are a running count; PRDownloader derives a download's id from its url, folder
        // and file name, so the same download gets the same id.
        int id = NEXT_ID.getAndIncrement();
        EXECUTOR.execute(() -> run(listener));
        return id;
    }

    private void run(final OnDownloadListener listener) {
        final OnStartOrResumeListener startListener = onStartOrResumeListener;
        if (startListener != null) {
            mainHandler.post(startListener::onStartOrResume);
        }
        File file = new File(dirPath, fileName);
        boolean writing = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(30_000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // The Error carries no cause here; PRDownloader's tells a server error from a
                // connection error.
                fail(listener, new Error());
                return;
            }
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dirPath);
            }
            long done = 0;
            long lastReport = System.nanoTime() / 1_000_000 - PROGRESS_INTERVAL_MS;
            long reported = -1;
            byte[] buffer = new byte[8192];
            writing = true;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.nanoTime() / 1_000_000;
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reported = done;
                        reportProgress();
                    }
                }
            }
            if (reported != done) {
                reportProgress();
            }
            mainHandler.post(listener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            if (writing) {
                file.delete();
            }
            fail(listener, new Error());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress() {
        final OnProgressListener progressListener = onProgressListener;
        if (progressListener != null) {
            // The Progress posted here carries no byte counts, unlike PRDownloader's, which holds
            // the bytes received and the total.
            final Progress progress = new Progress();
            mainHandler.post(() -> progressListener.onProgress(progress));
        }
    }

    private void fail(final OnDownloadListener listener, final Error error) {
        mainHandler.post(() -> listener.onError(error));
    }
}
