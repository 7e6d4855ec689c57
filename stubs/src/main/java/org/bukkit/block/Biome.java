// Stand-in for Bukkit's Biome: the biomes that the plug-ins name, and PLAINS, the stand-in world's own.
package org.bukkit.block;

public enum Biome {
	PLAINS, OCEAN, DEEP_OCEAN, RIVER, EXTREME_HILLS, EXTREME_HILLS_MOUNTAINS, EXTREME_HILLS_PLUS, EXTREME_HILLS_PLUS_MOUNTAINS, SKY, HELL
}
