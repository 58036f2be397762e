// Stand-in for Forge's event bus implementation: listeners by event type, @SubscribeEvent methods of a class
// (static) or an object (instance), called in registration order.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, IEventListener call) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            // A @SubscribeEvent method with a wrong parameter count or static modifier is skipped
            // here; Forge's register throws IllegalArgumentException.
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass
                    && method.getParameterCount() == 1) {
                Object receiver = isClass ? null : target;
                listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (InvocationTargetException exception) {
                        throw exception.getCause() instanceof RuntimeException runtime ? runtime
                                : new IllegalStateException(exception.getCause());
                    } catch (IllegalAccessException exception) {
                        throw new IllegalStateException(exception);
                    }
                }));
            }
        }
    }

    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, event -> listener.accept(type.cast(event))));
    }

    @Override
    public boolean post(Event event) {
        return post(event, IEventListener::invoke);
    }

    @Override
    public boolean post(Event event, IEventBusInvokeDispatcher dispatcher) {
        for (Listener listener : listeners) {
            if (listener.type.isInstance(event)) {
                dispatcher.invoke(listener.call, event);
            }
        }
        // Always false, as nothing is cancelled here; Forge's returns true when a cancellable
        // event ends cancelled.
        return false;
    }
}
