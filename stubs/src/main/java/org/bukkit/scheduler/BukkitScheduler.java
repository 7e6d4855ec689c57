// Stand-in for Bukkit's scheduler: tasks run on the ticks that tick(n) advances; runTask runs on the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Due tasks run in insertion order; a RuntimeException is printed and does not stop later tasks.
 */
public class BukkitScheduler {
	private static class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private long now;
	private int lastId;

	private int schedule(Runnable task, long delay, long period) {
		tasks.put(++lastId, new Task(task, now + Math.max(delay, 1), period));
		return lastId;
	}

	/**
	 * The plugin argument is ignored here, unlike Bukkit, which rejects a disabled plugin.
	 */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return schedule(task, delay, 0);
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		return schedule(task, delay, period);
	}

	public int runTask(JavaPlugin plugin, Runnable task) {
		return schedule(task, 0, 0);
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void tick(long ticks) {
		for (long i = 0; i < ticks; i++) {
			now++;
			for (Map.Entry<Integer, Task> e : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
				Task task = e.getValue();
				if (task.next > now || !tasks.containsKey(e.getKey()))
					continue;
				if (task.period > 0)
					task.next += task.period;
				else
					tasks.remove(e.getKey());
				try {
					task.runnable.run();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
