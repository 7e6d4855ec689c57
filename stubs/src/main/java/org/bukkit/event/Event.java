// Stand-in for Bukkit's Event; every stand-in event can be cancelled, and the server's own action honours it.
package org.bukkit.event;

public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
