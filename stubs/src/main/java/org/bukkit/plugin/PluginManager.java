// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Calls the @EventHandler methods of registered listeners, in priority order. */
public class PluginManager {

    private record Registration(JavaPlugin plugin, Listener listener, Method method, EventHandler handler) {
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only methods declared on the listener's own class are picked up here, while Bukkit also
        // registers public handler methods the listener inherits.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = m.getAnnotation(EventHandler.class);
            if (handler == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                continue;
            m.setAccessible(true);
            registrations.add(new Registration(plugin, listener, m, handler));
        }
        registrations.sort(Comparator.comparing(r -> r.handler().priority()));
    }

    public void callEvent(Event event) {
        for (Registration r : registrations) {
            if (!r.method().getParameterTypes()[0].isInstance(event)) continue;
            if (r.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (InvocationTargetException e) {
                r.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + r.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
