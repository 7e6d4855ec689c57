// Stand-in for Bukkit's EntityType.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, PIG_ZOMBIE, PRIMED_TNT, DROPPED_ITEM, FALLING_BLOCK
}
