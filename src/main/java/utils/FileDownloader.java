/*
 * download shows the dialog on the caller's thread, then a new thread fetches the whole file with
 * OkHttp and writes it. The callback is reached through a main-looper Handler: showShareError for
 * network or HTTP errors, and onFileReady otherwise, even when saving failed.
 */
package utils;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.seldelix.appmodes.SeldelixApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import callbacks.DownloadCallback;
import niamoro.mode_femmes_rondes.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file off the main thread into Downloads/download_folder, which the app's
 * FileProvider serves, and answers on the main thread.
 */
public final class FileDownloader {
    /**
     * Shared by all downloads, so its connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private FileDownloader() {
    }

    public static void download(String url, DownloadAction action, DownloadCallback callback) {
        callback.showDownloadDialog();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            byte[] bytes;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful())
                    throw new IOException("HTTP " + response.code());
                // The whole body is held in memory before saving.
                bytes = response.body().bytes();
            } catch (IOException e) {
                main.post(callback::showShareError);
                return;
            }
            // The name is the URL's last path segment, so a URL ending in /f/a.jpg saves a.jpg; an
            // existing file of that name is overwritten.
            String path = save(Uri.parse(url).getLastPathSegment(), bytes);
            // path may be "" here, and onFileReady still receives it.
            main.post(() -> callback.onFileReady(path, action));
        }).start();
    }

    /**
     * Returns the saved file's path, or "" when storage isn't mounted or writing fails.
     */
    private static String save(String name, byte[] bytes) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return "";
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                SeldelixApp.getAppContext().getString(R.string.download_folder));
        // The result of mkdirs is ignored; if the folder is missing, the write fails and save
        // returns "".
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
