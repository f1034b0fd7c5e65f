/*
 * Downloads an update package in the background, shows progress in notification 0 and starts the
 * system installer for it. onHandleIntent reads the "url" extra and streams the body into the app
 * cache directory, named after the URL's last path segment. Progress is reposted each time the
 * whole percentage changes. Before installing, hasOwnSignature requires the file to declare this
 * app's package name and carry the same signatures as the installed app; otherwise the
 * notification is removed and nothing is installed. getDownloadDirectory and
 * getExternalCacheDirectory form a separate static helper that picks external or internal cache
 * storage.
 */
package com.ixnelor.util;

import android.Manifest;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends IntentService {
    private NotificationManager notificationManager;
    /**
     * Both are rebuilt at the start of every handled intent, and the catch block reuses them to
     * show the error.
     */
    private NotificationCompat.Builder builder;

    public UpdateService() {
        // IntentService handles intents one at a time on one worker thread, so several download
        // requests queue instead of overlapping.
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long totalSize;
        long downloadedSize;
        // Ten seconds, used for both the connect and the read timeout.
        int timeLimit = 10000;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this);

        String title = this.getString(getApplicationInfo().labelRes);
        int icon = getApplicationInfo().icon;

        builder.setContentTitle(title).setSmallIcon(icon);

        InputStream in = null;
        FileOutputStream out = null;
        // A missing extra makes new URL(null) throw, which ends in the error notification.
        String url = intent.getStringExtra("url");
        try {
            HttpURLConnection connection  = (HttpURLConnection)new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setConnectTimeout(timeLimit);
            connection.setReadTimeout(timeLimit);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // "identity" asks for an uncompressed body, so the reported length matches the bytes
            // read and the percentage holds.
            connection.setRequestProperty("Accept-Encoding", "identity");

            connection.connect();

            // might be -1: server did not report the length
            totalSize = connection.getContentLength();
            downloadedSize = 0;
            in	= connection.getInputStream();

            File dir = getCacheDir();
            // For example, ".../files/app-2.apk" gives "app-2.apk"; any query string stays in the
            // name, and an existing file is overwritten.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

            // this will be used to write the downloaded data into the file we created
            File file = new File(dir, fileName);
            out = new FileOutputStream(file);

            byte[] buffer = new byte[10240];
            int bufferLength;
            int currentProgress = 0;

            // runs until the download is over
            while((bufferLength = in.read(buffer)) != -1){
                // adding the size of the current buffer to the size that has already been downloaded
                downloadedSize += bufferLength;

                // write the buffer on the file
                out.write(buffer, 0, bufferLength);

                // show the download percentage in the notification
                int progress = totalSize > 0 ? (int) (100L * downloadedSize / totalSize) : 0;
                // For example, 52,000 of 5,000,000 bytes gives 100*52000/5000000 = 1, which
                // differs from 0 and posts an update. With an unknown length the value stays 0, so
                // no progress notification is posted.
                if (progress != currentProgress) {
                    currentProgress = progress;
                    builder.setContentText(String.format("Progreso: %1$d%%", progress));
                    builder.setProgress(100, progress, false);

                    PendingIntent contentIntent = PendingIntent
                            .getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(contentIntent);

                    notificationManager.notify(0, builder.build());
                }
            }

            out.flush();

            // The check runs while out is still open; its bytes are already written to the file,
            // and the stream is closed in finally.
            if (!hasOwnSignature(file)) {
                notificationManager.cancel(0);
                return;
            }

            Intent intentInstall = new Intent(android.content.Intent.ACTION_VIEW);

            try {
                String permission = "644";
                String extractedPath = file.toString();

                // Mode 644 lets other users, such as the installer's process, read the file;
                // failures to start chmod are ignored.
                new ProcessBuilder(new String[] { "chmod", permission, extractedPath}).start();
            } catch (IOException e) {
            }

            intentInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an activity from a Service context.
            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            this.startActivity(intentInstall);

            notificationManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
            // setProgress(0, 0, false) removes the progress bar, and notification 0 is left
            // showing the error text.
            builder.setContentText("Error en la descarga").setProgress(0, 0, false);
            notificationManager.notify(0, builder.build());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private boolean hasOwnSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        // The archive must parse and carry at least one signature; otherwise it is rejected before
        // any comparison.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element and in order, so the
            // lists must match exactly.
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static File getDownloadDirectory(Context context)
    {
        File downloadDir = null;

        // External storage is used only when it is mounted and the write permission is held.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
            && (PackageManager.PERMISSION_GRANTED == context
                                                    .checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        {
            downloadDir = getExternalCacheDirectory(context);
        }

        if (downloadDir==null)
        {
            downloadDir = context.getCacheDir();
        }

        return downloadDir;
    }

    private static File getExternalCacheDirectory(Context context)
    {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        // Builds <external storage>/Android/data/<package>/cache.
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");

        if (!appCacheDir.exists())
        {
            if (!appCacheDir.mkdirs())
            {
                // Returning null makes getDownloadDirectory fall back to the internal cache.
                return null;
            }

            try
            {
                // .nomedia keeps media scanners from indexing the folder; a failure is ignored
                // because the directory still works.
                new File(appCacheDir, ".nomedia").createNewFile();
            }
            catch (IOException e)
            {
            }
        }

        return appCacheDir;
    }
}
