// Stand-in for Bukkit's Player: keeps and prints every message, and holds op, permissions and an item in hand.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Player extends LivingEntity implements CommandSender {
	public final List<String> messages = new ArrayList<String>();
	private final String name;
	private final boolean op;
	private final List<String> permissions;
	private ItemStack itemInHand;
	private float fallDistance;
	private Vector velocity = new Vector(0, 0, 0);

	public Player(String name, Location location, boolean op, String... permissions) {
		super(EntityType.PLAYER, location);
		this.name = name;
		this.op = op;
		this.permissions = Arrays.asList(permissions);
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	@Override
	public String toString() {
		return name;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}

	public float getFallDistance() {
		return fallDistance;
	}

	public void setFallDistance(float distance) {
		fallDistance = distance;
	}

	public Vector getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}
}
