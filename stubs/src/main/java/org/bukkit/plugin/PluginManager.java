// Stand-in for Bukkit's PluginManager: finds @EventHandler methods and calls them, LOWEST priority first.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public <T extends Listener> T getListener(Class<T> type) {
		for (Listener l : listeners)
			if (type.isInstance(l))
				return type.cast(l);
		return null;
	}

	public <T extends Event> T callEvent(T event) {
		for (EventPriority priority : EventPriority.values())
			for (Listener l : listeners)
				for (Method m : l.getClass().getMethods()) {
					EventHandler handler = m.getAnnotation(EventHandler.class);
					if (handler == null || handler.priority() != priority || !m.getParameterTypes()[0].isInstance(event))
						continue;
					try {
						m.invoke(l, event);
					} catch (InvocationTargetException e) {
						e.getCause().printStackTrace();
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
		return event;
	}
}
