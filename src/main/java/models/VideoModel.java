/*
 * Gson fills it from the videos reply; it has no setters.
 */
package models;

/**
 * A video of the feed; path is its URL.
 */
public class VideoModel {
    private int id;
    private String path;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
