/*
 * Gson serializes these fields as the POST stats body; modelId is 0 until set and has no getter.
 */
package requests;

/**
 * A stat sent to the API: its type ("views", "downloads", "shares", "favories") and the item's id.
 */
public class StatRequest {
    private String type;
    private int modelId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }
}
