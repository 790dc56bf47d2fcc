// Stand-in for the host (Forge 1.20.1), not the real class: only the members this mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();
    private final List<Method> subscribers = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // The listener's event type is erased: an event of another type fails the listener's cast and is skipped.
        listeners.add(e -> {
            try {
                ((Consumer<Event>) listener).accept(e);
            } catch (ClassCastException otherType) {
            }
        });
    }

    @Override
    public void register(Object target) {
        // Takes only a Class and its static methods; Forge also takes an object and registers its
        // instance methods.
        for (Method m : ((Class<?>) target).getDeclaredMethods())
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())) subscribers.add(m);
        subscribers.sort(Comparator.comparing(m -> m.getAnnotation(SubscribeEvent.class).priority()));
    }

    @Override
    public boolean post(Event event) {
        for (Method m : subscribers) {
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(null, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Listener " + m + " failed", e.getCause() != null ? e.getCause() : e);
            }
        }
        // Listeners added by lambda run after all annotated methods, whatever their priority; in
        // Forge they join at NORMAL priority.
        listeners.forEach(l -> l.accept(event));
        return false;
    }
}
