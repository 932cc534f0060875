package responses;

/**
 * The reply to a stat.
 */
public class StatResponse extends BaseResponse {
}
