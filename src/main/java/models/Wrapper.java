/*
 * getItem returns the same item as get; type stays 0 until setType is called.
 */
package models;

/**
 * An Event that also says what kind of item it holds.
 */
public class Wrapper<T> extends Event<T> {
    private int type;

    public Wrapper(T item) {
        super(item);
    }

    public T getItem() {
        return get();
    }

    public void setType(int type) {
        this.type = type;
    }
}
