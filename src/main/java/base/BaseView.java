/*
 * hideLoading carries the message to show when a request fails.
 */
package base;

/**
 * What every screen driven by a presenter shows while a request runs and when it fails.
 */
public interface BaseView {
    void showLoading();

    void hideLoading(String error);
}
