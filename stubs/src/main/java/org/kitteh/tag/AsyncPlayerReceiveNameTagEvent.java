// Stand-in for TagAPI's AsyncPlayerReceiveNameTagEvent: the name tag that one player sees over another.
package org.kitteh.tag;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class AsyncPlayerReceiveNameTagEvent extends PlayerEvent {
	private final Player named;
	private String tag;

	public AsyncPlayerReceiveNameTagEvent(Player viewer, Player named) {
		super(viewer);
		this.named = named;
		this.tag = named.getName();
	}

	public Player getNamedPlayer() {
		return named;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
