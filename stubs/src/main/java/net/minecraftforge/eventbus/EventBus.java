// Working replacement for Forge's event bus: listeners by event type, priority, receiveCanceled, cancelling.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** type null: the event type is not known (a lambda), so every event is offered. */
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {}

    // Copy-on-write: listeners may be added while an event is being posted (static initialisers).
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1) continue;
            Object self = statics ? null : target;
            add(new Listener(s.priority(), s.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, self, e)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Set<Class<?>> rejected = ConcurrentHashMap.newKeySet(); // event classes the cast refused once
        add(new Listener(EventPriority.NORMAL, false, null, e -> {
            if (!rejected.contains(e.getClass()) && !acceptIfTyped((Consumer<Event>) consumer, e)) rejected.add(e.getClass());
        }));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, type, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type == null || l.type.isInstance(event)) l.call.accept(event);
        }
        return event.isCanceled();
    }

    private void add(Listener l) {
        listeners.add(l);
        listeners.sort(Comparator.comparing(Listener::priority)); // stable: registration order within a priority
    }

    private static void invoke(Method m, Object self, Event e) {
        try {
            m.invoke(self, e);
        } catch (InvocationTargetException x) {
            if (x.getCause() instanceof RuntimeException r) throw r;
            if (x.getCause() instanceof Error r) throw r;
            throw new RuntimeException(x.getCause());
        } catch (IllegalAccessException x) {
            throw new IllegalStateException(x);
        }
    }

    /**
     * A lambda's event type is not visible at run time: an event of another type fails the cast in
     * the lambda's own bridge, whose (hidden) frame leaves this method on top of the trace; a cast
     * failing deeper, inside the listener, is rethrown. Returns false when the bridge refused it.
     */
    private static boolean acceptIfTyped(Consumer<Event> consumer, Event e) {
        try {
            consumer.accept(e);
            return true;
        } catch (ClassCastException x) {
            StackTraceElement[] trace = x.getStackTrace();
            if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())
                    || !trace[0].getMethodName().equals("acceptIfTyped")) throw x;
            return false;
        }
    }
}
