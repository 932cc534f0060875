/*
 * Sent as the POST videos body; PageLoader reuses its page counter.
 */
package requests;

/**
 * Asks for one page of items; pages start at 1.
 */
public class VideosRequest {
    private int page = 1;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
