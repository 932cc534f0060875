/*
 * Static helpers only. The file helpers resolve bare names against the app's files directory,
 * which is private to the app and needs no storage permission.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.seldelix.appmodes.SeldelixApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Preference keys of the intro dialogs, and the local copies of favourite pictures, kept in the
 * app's files by their bare file names.
 */
public final class Utils {
    /**
     * Each key's value is its own name; the dialogs store their flags under them.
     */
    public static final String isFirstTimeUsedActivity = "isFirstTimeUsedActivity";
    public static final String isFirstTimeUsedActivity1 = "isFirstTimeUsedActivity1";

    private Utils() {
    }

    public static File favoriteFile(String fileName) {
        return new File(SeldelixApp.getAppContext().getFilesDir(), fileName);
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            // JPEG at quality 100; an existing file of that name is overwritten, and failures are
            // only printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(String fileName) {
        // A missing file is not an error, since the result of delete is ignored.
        favoriteFile(fileName).delete();
    }
}
