// Stand-in for Bukkit's Material: the named materials with Minecraft's numeric ids; other ids stay plain numbers.
package org.bukkit;

public enum Material {
	AIR(0), GRASS(2), WATER(8), STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11), LEAVES(18), CACTUS(81), LEAVES_2(161),
	LEATHER_HELMET(298), LEATHER_CHESTPLATE(299), LEATHER_LEGGINGS(300), LEATHER_BOOTS(301), POTION(373);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material m : values())
			if (m.id == id)
				return m;
		return null;
	}
}
