/*
 * FileDownloader calls showDownloadDialog first, then one of the other two on the main thread.
 */
package callbacks;

import utils.DownloadAction;

/**
 * Told by FileDownloader how a download goes. path is "" when the file could not be saved.
 */
public interface DownloadCallback {
    void showDownloadDialog();

    void onFileReady(String path, DownloadAction action);

    void showShareError();
}
