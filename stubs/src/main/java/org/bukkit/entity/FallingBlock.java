// Stand-in for Bukkit's FallingBlock; the stand-in world lands the block at once.
package org.bukkit.entity;

import org.bukkit.Location;

public class FallingBlock extends Entity {
	public FallingBlock(Location location) {
		super(EntityType.FALLING_BLOCK, location);
	}

	public void setDropItem(boolean drop) {
	}
}
