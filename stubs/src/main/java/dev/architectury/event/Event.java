// Stand-in for the Architectury API's Event (not served by any registry here): listeners that the host fires in turn.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    public void register(Consumer<T> listener) {
        listeners.add(listener);
    }

    /** Called by the host. */
    public void fire(T argument) {
        listeners.forEach(listener -> listener.accept(argument));
    }
}
