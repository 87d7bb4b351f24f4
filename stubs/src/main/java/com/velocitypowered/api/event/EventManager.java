package com.velocitypowered.api.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Velocity's EventManager: hands each event to every matching @Subscribe method. */
public class EventManager {
    private final List<Object> listeners = new ArrayList<>();

    public void register(Object plugin, Object listener) {
        listeners.add(listener);
    }

    /**
     * Runs the listeners at once on this thread and returns the event itself, whereas Velocity's
     * fire returns a CompletableFuture.
     */
    public <E> E fire(E event) {
        for (Object listener : List.copyOf(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return event;
    }
}
