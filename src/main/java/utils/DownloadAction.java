/*
 * FileDownloader passes it unchanged to onFileReady, which acts on it.
 */
package utils;

/**
 * What to do with a downloaded file.
 */
public enum DownloadAction {
    TO_VIEW,
    TO_SHARE
}
