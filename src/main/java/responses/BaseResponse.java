/*
 * Gson leaves success false when the reply lacks it.
 */
package responses;

/**
 * What every API reply says: whether the request succeeded.
 */
public class BaseResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
