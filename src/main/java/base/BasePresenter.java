/*
 * Gives a presenter one attached view at a time.
 */
package base;

/**
 * Holds the view it reports to; view is null once detached, so replies check it.
 */
public class BasePresenter<V> {
    protected V view;

    /**
     * Replaces any earlier view without detaching it.
     */
    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
