// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Calls the registered @EventHandler methods by priority; ignoreCancelled skips cancelled events. */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler spec) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned here; Bukkit also registers the listener class's own
        // non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method, spec));
            }
        }
        handlers.sort(Comparator.comparing((Handler handler) -> handler.spec().priority()));
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || (handler.spec().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                // A failing handler stops the dispatch and throws here, whereas Bukkit logs the
                // error and calls the remaining handlers.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
