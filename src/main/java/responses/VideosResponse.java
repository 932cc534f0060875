/*
 * Gson sets the fields; a missing list stays null and a missing total stays 0.
 */
package responses;

import java.util.List;

import models.VideoModel;

/**
 * One page of videos and the number of videos in all.
 */
public class VideosResponse extends BaseResponse {
    private List<VideoModel> videos;
    private int total;

    public List<VideoModel> getVideos() {
        return videos;
    }

    public int getTotal() {
        return total;
    }
}
