// Stand-in for Bukkit's Block: an id and data at a place in a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private int id;
	private byte data;

	public Block(World world, int x, int y, int z, int id) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.id = id;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public int getTypeId() {
		return id;
	}

	public Material getType() {
		return Material.getMaterial(id);
	}

	public byte getData() {
		return data;
	}

	public Biome getBiome() {
		return world.getBiome(x, z);
	}

	public void setType(Material type) {
		setTypeIdAndData(type.getId(), (byte) 0);
	}

	public void setTypeIdAndData(int id, byte data) {
		this.id = id;
		this.data = data;
		world.place(this);
	}
}
