// Stand-in for Bukkit's Creature: a mob with a custom name and a target.
package org.bukkit.entity;

import org.bukkit.Location;

public class Creature extends LivingEntity {
	private String customName;
	private LivingEntity target;

	public Creature(EntityType type, Location location) {
		super(type, location);
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String name) {
		customName = name;
	}

	public LivingEntity getTarget() {
		return target;
	}

	public void setTarget(LivingEntity target) {
		this.target = target;
	}
}
