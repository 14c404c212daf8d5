/*
 * Background worker that fetches the update package over HTTP into the download folder and reports
 * through the owner's handler. It sends 11 when it starts, 12 with an even percentage as data
 * arrives, 13 on completion and 14 on any failure. The finally block closes the file and
 * connection and clears AppUpdater.downloading so another download can start.
 */
package com.garsania.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

    class DownloadThread extends Thread {
        final AppUpdater owner;
        private final String url;

        DownloadThread(AppUpdater appUpdater, String url) {
            super();
            owner = appUpdater;
            this.url = url;
        }



        @Override
        public void run() {

            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection urlConn = null;
            try {
                // Sent before connecting, so the notification appears even if the connection then
                // fails.
                owner.handler.sendEmptyMessage(11);
                urlConn = (HttpURLConnection) new URL(url).openConnection();
                urlConn.setRequestProperty("User-Agent",
                        "PacificHttpClient");
                urlConn.setConnectTimeout(10000);
                urlConn.setReadTimeout(30000);
                // Is -1 when the server sends no length, and progress messages are then skipped by
                // the fileSize check below.
                int fileSize = urlConn.getContentLength();
                if (urlConn.getResponseCode() == 200) {
                    is = urlConn.getInputStream();

                    if (is != null) {
                        // The default name carries a day stamp from the current time. A URL ending
                        // in ".apk" overrides it with its last path segment, so
                        // .../files/update.apk gives update.apk. installApk later reads this same
                        // static field to find the file.
                        AppUpdater.apkFileName = new StringBuilder("garsania")
                                .append(DateUtil.formatDayOnly(String.valueOf(System.currentTimeMillis() / 1000), "000"))
                                .append(".apk").toString();
                        if(url.endsWith(".apk")) {
                            AppUpdater.apkFileName = url.substring(url.lastIndexOf("/") + 1);
                        }
                        File file = new File(StorageDirs.getRootDir(), new StringBuilder(StorageDirs.downloadDirName).append("/").append(AppUpdater.apkFileName).toString());
                        fos = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int downloadedSize = 0, len = -1,percent =0,preCent=0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len); // 将获取到的流写入文件中
                            downloadedSize += len;
                            // For example, 3,072 of 10,240 bytes gives 30. Math.min caps the value
                            // at 100 if more bytes arrive than were announced.
                            percent = Math.min((int) (((float) downloadedSize / fileSize) * 100f),100);
                            // Posts only when the value changes and is even, so one download sends
                            // at most one message per step of 2, up to 100.
                            if (fileSize > 0 && percent != preCent && percent % 2 == 0) {
                                owner.handler.sendMessage(owner.handler.obtainMessage(12, percent));
                            }
                            preCent = percent;
                        }
                    }
                    fos.flush();

                    if (fos != null) {
                        fos.close();
                    }

                    owner.handler.sendEmptyMessage(13);

                } else {
                    // Any status other than 200 takes the same failure path as an I/O error,
                    // ending in message 14.
                    throw new Exception("fail!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                owner.handler.sendEmptyMessage(14);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
                // Cleared in finally, so it resets on success and on failure.
                AppUpdater.downloading = false;
            }
        }
    }
