package requests;

/**
 * The next page to load of a paged list.
 */
public class PageLoader extends VideosRequest {
}
