/*
 * Filled by Gson from API replies and from the cache. id and url have no setters, while favorite
 * and localPath can be changed later.
 */
package models;

/**
 * A model's picture. A favourite also has a local copy, saved under the bare file name localPath.
 */
public class Model {
    private int id;
    private String url;
    private boolean favorite;
    private String localPath;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
