/*
 * Holds one final item of any type, read back with get.
 */
package models;

/**
 * Carries one item: a list entry of an adapter, or a message on the event bus.
 */
public class Event<T> {
    private final T item;

    public Event(T item) {
        this.item = item;
    }

    public T get() {
        return item;
    }
}
