/*
 * Saves an HTTP download body to a file off the main thread and mirrors its state in a
 * notification. startDownload runs a DownloadingTask in three steps. onPreExecute reserves a
 * notification id and posts a starting notification. doInBackground picks a file name confined to
 * the download folder and streams the body to disk. onPostExecute updates that same notification
 * with success or failure. The response body is a one-shot stream, so each instance suits a single
 * startDownload.
 */
package com.renvovo.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renvovo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Writes a Retrofit download response into Downloads/Renvovo and reports its progress through a
 * notification. A .zip extension is used when isMulti is true, and .mp4 otherwise.
 */
public class DownloadFileService {

    private Context context;
    private Response<ResponseBody> response;
    private String TAG = DownloadFileService.class.getSimpleName();
    private boolean isMulti = false;
    private final String MULTI_FILE_EXT = ".zip";
    private final String SINGLE_FILE_EXT = ".mp4";

    public DownloadFileService(Context context, Response<ResponseBody> response, boolean isMulti) {
        this.context = context;
        this.response = response;
        this.isMulti = isMulti;
    }

    public void startDownload() {
        // THREAD_POOL_EXECUTOR lets several downloads run at once, where plain execute() would
        // queue them on the serial executor.
        new DownloadingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private class DownloadingTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set in doInBackground and read in onPostExecute, which uses it only when the result is
         * true.
         */
        private File downloadFile = null;
        private int notificationId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh id per task keeps concurrent downloads in separate notifications.
            notificationId = NotificationUtils.incrementAndGetNotificationId();
            NotificationUtils.getInstance().createNotification(context, context.getString(R.string.starting_download), notificationId);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            NotificationUtils notificationUtils = NotificationUtils.getInstance();
            if (result) {
                // Targets the id saved in onPreExecute. downloadFile is non-null only on success,
                // which enables the open action.
                notificationUtils.updateNotification(context, notificationId, context.getString(R.string.download_complete), downloadFile, isMulti);
            } else {
                notificationUtils.updateNotification(context, notificationId, context.getString(R.string.download_failed), null, isMulti);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Constants.DOWNLOAD_FOLDER_NAME);

                if (!downloadDir.exists()) {
                    if (!downloadDir.mkdirs()) {
                        Log.e(TAG, "Oops! Failed create directory");
                    }
                }
                String extension = "";
                if (isMulti) {
                    extension = MULTI_FILE_EXT;
                } else {
                    extension = SINGLE_FILE_EXT;
                }

                String fileName = System.currentTimeMillis() + extension;
                String disposition = response.headers().get("Content-Disposition");
                // For example, "attachment; filename=clip.mp4" splits into "attachment; " and
                // "clip.mp4", and the last part is taken. A header without "filename=" yields
                // itself as the only part, so the whole header becomes the candidate name.
                String[] dispositionParts = disposition != null ? disposition.split("filename=") : null;
                // A header of exactly "filename=" splits into an empty array, because trailing
                // empty strings are dropped; hence the length check.
                if (dispositionParts != null && dispositionParts.length != 0) {
                    // getName drops any directory part, e.g. "../x/clip.mp4" becomes "clip.mp4".
                    String headerFileName = new File(dispositionParts[dispositionParts.length - 1]).getName();
                    if (!headerFileName.isEmpty() && !headerFileName.equals(".") && !headerFileName.equals("..")) {
                        fileName = headerFileName;
                    }
                }

                downloadFile = new File(downloadDir.getPath() + File.separator + fileName);
                // Canonical paths resolve links and "..". The appended separator stops a sibling
                // folder such as "Renvovo2" from passing the prefix test.
                if (!downloadFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                    downloadFile = null;
                    return false;
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    byte[] buffer = new byte[4096];

                    // contentLength is -1 when the size is unknown; it only feeds the log line.
                    long fileSize = response.body().contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = response.body().byteStream();
                    outputStream = new FileOutputStream(downloadFile);

                    while (true) {
                        int read = inputStream.read(buffer);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(buffer, 0, read);

                        fileSizeDownloaded += read;

                        Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                    }

                    outputStream.flush();

                    return true;
                } catch (IOException e) {
                    e.printStackTrace();

                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

}
