/*
 * AdManager calls onFailed at once when no ad is loaded, and onClosed after a shown ad closes.
 */
package callbacks;

/**
 * Told how an interstitial ended: closed by the user, or none could be shown.
 */
public interface AdListener {
    void onClosed();

    void onFailed();
}
