package cyriro.com.tr.vwsatis.framework.utilities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture decoding, and handing videos, PDFs and downloads to other apps.
 */
public class FileUtilities {

    /**
     * Neither side of a decoded picture is scaled below this, in pixels.
     */
    private static final int REQUIRED_SIZE = 1024;

    /**
     * Decodes the picture at path, halving its size while both sides stay at least REQUIRED_SIZE.
     */
    public static Bitmap decodeFile(String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream inputStream = new FileInputStream(path)) {
            BitmapFactory.decodeStream(inputStream, null, bounds);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= REQUIRED_SIZE && bounds.outHeight / (options.inSampleSize * 2) >= REQUIRED_SIZE) {
            options.inSampleSize *= 2;
        }
        try (InputStream inputStream = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        }
    }

    /**
     * Opens the YouTube app, or the video's web page when the app is missing.
     */
    public static void watchYoutubeVideo(Context context, String id) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id)));
        }
    }

    public static void openFile(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        context.startActivity(intent);
    }

    /**
     * Queues the file into the public Downloads folder under its URL's last segment. The
     * notification stays after completion.
     */
    public static void downloadFile(Context context, String url, String title, String description) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
