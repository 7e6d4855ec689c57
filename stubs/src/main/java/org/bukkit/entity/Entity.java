// Stand-in for Bukkit's Entity: a unique id, a type and a location in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private static int lastId;

	private final int id = ++lastId;
	private final EntityType type;
	private Location location;

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location.clone();
	}

	public int getEntityId() {
		return id;
	}

	public EntityType getType() {
		return type;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to) {
		location = to.clone();
		return true;
	}

	public void remove() {
		getWorld().remove(this);
	}

	@Override
	public String toString() {
		return "#" + id + " " + type;
	}
}
