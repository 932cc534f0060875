/*
 * Writes into StatRequest's modelId, so no separate video field is sent.
 */
package requests;

/**
 * A stat about a video; the video's id is sent as the item's id.
 */
public class EventRecord extends StatRequest {
    public void setVideoId(int videoId) {
        setModelId(videoId);
    }
}
