// Stand-in for a Minecraft server: one flat world "world", online players, the console, plug-ins, events and
// the scheduler. Its main loads the plug-in jars that it is given and reads console lines from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.kitteh.tag.AsyncPlayerReceiveNameTagEvent;

public class Server {
	private final File folder;
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	public final List<String> consoleMessages = new ArrayList<String>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			consoleMessages.add(message);
			System.out.println(ChatColor.stripColor(message));
		}

		public boolean isOp() {
			return true;
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		for (String jar : args)
			server.load(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine())
			server.run(line);
		server.stop();
	}

	public JavaPlugin load(ClassLoader loader) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(loader, new File(folder, "plugins"));
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		for (JavaPlugin plugin : plugins)
			plugin.onDisable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public List<World> getWorlds() {
		return Collections.singletonList(world);
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players.values());
	}

	public Player getPlayerExact(String name) {
		for (Player p : players.values())
			if (p.getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	public Player getPlayer(String name) {
		Player exact = getPlayerExact(name);
		if (exact != null)
			return exact;
		// Takes the first joined player whose name starts with the text, where Bukkit picks the
		// prefix match with the shortest name.
		for (Player p : players.values())
			if (p.getName().toLowerCase().startsWith(name.toLowerCase()))
				return p;
		return null;
	}

	public void broadcastMessage(String message) {
		broadcast(message, null);
	}

	/**
	 * Returns nothing, where Bukkit returns how many received the message.
	 */
	public void broadcast(String message, String permission) {
		for (Player p : getOnlinePlayers())
			if (permission == null || p.hasPermission(permission))
				p.sendMessage(message);
		console.sendMessage(message);
	}

	public void dispatch(CommandSender sender, String text) {
		String[] words = text.split(" ");
		for (JavaPlugin plugin : plugins) {
			Command command = plugin.getCommand(words[0]);
			if (command == null)
				continue;
			// Sends the usage as one message, unchanged; Bukkit replaces <command> with the label
			// and sends each line separately.
			if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)) && command.getUsage() != null)
				sender.sendMessage(command.getUsage());
			return;
		}
		// Bukkit answers an unknown command with a different text that points to /help.
		sender.sendMessage("Unknown command: /" + words[0]);
	}

	public void die(LivingEntity entity) {
		if (entity instanceof Player) {
			System.out.println(entity + " died");
			pluginManager.callEvent(new PlayerDeathEvent((Player) entity));
			// A dead player keeps his place and gets full health at once; in Bukkit he stays dead
			// until he respawns.
			entity.setHealth(entity.getMaxHealth());
			return;
		}
		pluginManager.callEvent(new EntityDeathEvent(entity));
		entity.remove();
		// Drops the armour still worn after the death event and never reads that event, whose drop
		// list decides what falls in Bukkit.
		for (ItemStack item : entity.getEquipment().getArmorContents())
			if (item != null)
				entity.getWorld().dropItemNaturally(entity.getLocation(), item);
	}

	private Player player(String name) {
		Player p = getPlayerExact(name);
		if (p == null)
			throw new IllegalArgumentException("No player " + name);
		return p;
	}

	private Entity entity(String id) {
		for (Entity e : world.getEntities())
			if (e.getEntityId() == Integer.parseInt(id))
				return e;
		throw new IllegalArgumentException("No entity " + id);
	}

	private void invisibility(List<LivingEntity> affected, ItemStack potion) {
		if ((potion.getDurability() & 15) == 14)
			for (LivingEntity e : affected)
				e.addPotionEffect(PotionEffectType.INVISIBILITY);
	}

	public void run(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			if (line.startsWith("/")) {
				dispatch(console, line.substring(1));
			} else if (w[0].endsWith(":")) {
				Player p = player(w[0].substring(0, w[0].length() - 1));
				String text = line.substring(line.indexOf(':') + 1).trim();
				if (text.startsWith("/"))
					dispatch(p, text.substring(1));
				else if (!pluginManager.callEvent(new AsyncPlayerChatEvent(p, text)).isCancelled())
					broadcastMessage("<" + p.getName() + "> " + text);
			} else if (w[0].equals("join")) {
				Player p = new Player(w[1], new Location(world, 0, 64, 0), w.length > 2 && w[2].equals("op"), Arrays.copyOfRange(w, 2, w.length));
				players.put(p.getName(), p);
				pluginManager.callEvent(new PlayerJoinEvent(p));
			} else if (w[0].equals("quit")) {
				pluginManager.callEvent(new PlayerQuitEvent(player(w[1])));
				players.remove(player(w[1]).getName());
			} else if (w[0].equals("tick")) {
				scheduler.tick(Long.parseLong(w[1]));
			} else if (w[0].equals("tp")) {
				player(w[1]).teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
			} else if (w[0].equals("kill")) {
				player(w[1]).damage(player(w[1]).getHealth(), w.length > 2 ? player(w[2]) : null);
			} else if (w[0].equals("die")) {
				((LivingEntity) entity(w[1])).setHealth(0);
			} else if (w[0].equals("target")) {
				Creature c = (Creature) entity(w[1]);
				boolean cancelled = pluginManager.callEvent(new EntityTargetEvent(c, player(w[2]))).isCancelled();
				if (!cancelled)
					c.setTarget(player(w[2]));
				System.out.println(c + (cancelled ? " may not target " : " targets ") + w[2]);
			} else if (w[0].equals("hold")) {
				String[] id = w[2].split(":");
				player(w[1]).setItemInHand(new ItemStack(Integer.parseInt(id[0]), 1, id.length > 1 ? Short.parseShort(id[1]) : 0));
			} else if (w[0].equals("click")) {
				pluginManager.callEvent(new PlayerInteractEvent(player(w[1]), Action.RIGHT_CLICK_BLOCK,
						world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]))));
			} else if (w[0].equals("drink") || w[0].equals("splash")) {
				Player p = player(w[1]);
				ItemStack potion = new ItemStack(Material.POTION.getId(), 1, Short.parseShort(w[2]));
				List<LivingEntity> affected = new ArrayList<LivingEntity>();
				for (Player o : players.values())
					if (o == p || w[0].equals("splash") && o.getLocation().distance(p.getLocation()) <= 4)
						affected.add(o);
				if (w[0].equals("drink") && !pluginManager.callEvent(new PlayerItemConsumeEvent(p, potion)).isCancelled()) {
					// Empties the hand after a drink; in Bukkit a drunk potion leaves a glass
					// bottle.
					p.setItemInHand(null);
					invisibility(affected, potion);
				}
				if (w[0].equals("splash") && !pluginManager.callEvent(new PotionSplashEvent(new ThrownPotion(potion), affected)).isCancelled())
					invisibility(affected, potion);
			} else if (w[0].equals("tag")) {
				String tag = pluginManager.callEvent(new AsyncPlayerReceiveNameTagEvent(player(w[1]), player(w[2]))).getTag();
				System.out.println(w[1] + " sees " + w[2] + " as " + tag.replace('\u00a7', '&'));
			} else if (w[0].equals("biome")) {
				world.paint(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), Biome.valueOf(w[5]));
			} else if (w[0].equals("look")) {
				for (Player p : players.values())
					System.out.println(p + " at " + p.getLocation() + " health " + p.getHealth() + "/" + p.getMaxHealth() + " velocity " + p.getVelocity()
							+ " effects " + p.getActivePotionEffects() + " hand " + p.getItemInHand());
				for (Entity e : world.getEntities())
					System.out.println(e + " at " + e.getLocation() + (e instanceof Item ? " item " + ((Item) e).getItemStack() : "")
							+ (e instanceof Creature ? " name " + ((Creature) e).getCustomName() + " target " + ((Creature) e).getTarget() + " armour "
									+ Arrays.toString(((Creature) e).getEquipment().getArmorContents()) : ""));
			} else if (!line.trim().isEmpty()) {
				System.out.println("Unknown line: " + line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
