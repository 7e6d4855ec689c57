/*
 * Handles /biometp by checking a biome name and an optional target player or coordinates, then on
 * the next server tick searching outward from a start point for that biome. If found, it teleports
 * the sender to Y 128 there and, four ticks later, onto the highest block. onCommand parses
 * arguments into instance fields and copies them into finals for the scheduled task.
 * Methods.searchBiome walks a widening square using the config values "range", "skip" and "more",
 * keeping its scan bounds in its own fields. The task writes its result back to the shared fields
 * mirrorLoc and location.
 */
package org.dortarix.plugins.biometp;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles /biometp. The fields below hold the state of the most recent command; its search task
 * reads copies taken when it is scheduled.
 */
public class Start extends JavaPlugin {

    /**
     * saveDefaultConfig writes the bundled config only when none exists yet, so the "range",
     * "skip", "more" and "showdistance" values read later have a source.
     */
    public void onEnable() {
        saveDefaultConfig();
        Bukkit.getConsoleSender().sendMessage(spherretLogo() + ChatColor.AQUA + " BiomeTP has been enabled.");
    }

    /**
     * One Methods instance serves every command, so its scan fields are reset at the start of each
     * searchBiome call; tasks run one at a time on the main thread, so searches never interleave.
     */
    private Methods methods = new Methods(this);

    Location mirrorLoc;

    /**
     * Set only by the four-argument form and read only by that form's branch, so stale values from
     * an earlier command are never used.
     */
    Integer x;
    Integer y;
    Integer z;

    Player t;
    Player p;

    Location location;

    String moreLabel;

    long startTime;

    /**
     * Returning false makes Bukkit show the command's usage; every other path returns true,
     * including when the biometp.use permission is missing, which sends no message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command c, String label, final String[] args) {

        if (!(sender instanceof Player)) {
            return false;
        }

        p = (Player) sender;

        if (c.getName().equalsIgnoreCase("biometp")) {
            if (p.hasPermission("biometp.use")) {

                if (args.length < 1) {
                    return false;
                }

                try {

                    // valueOf needs the exact enum constant name, so "desert" fails where "DESERT"
                    // passes, and the sender gets the numbered biome list instead.
                    Biome.valueOf(args[0]);

                } catch (Exception iae) {

                    p.sendMessage(ChatColor.RED + "Biome nonexistant.");

                    p.sendMessage(ChatColor.DARK_RED + "Available biomes:");
                    int x = 1;
                    for (Biome b : Biome.values()) {
                        p.sendMessage(x + ". " + ChatColor.GRAY + b.name());
                        x++;
                    }

                    p.sendMessage(ChatColor.GREEN + "" + Biome.values().length + " biomes.");

                    return true;

                }

                // Removing "\r" turns a Windows "\r\n" into "\n", which then replaces each
                // "&newline" placeholder in the usage text.
                final String nl = System.getProperty("line.separator").replaceAll("\r", "");

                if (args.length == 2) {
                    try {

                        // getPlayer gives null when no online player matches, and the throw routes
                        // that case into the same catch as any other failure.
                        t = Bukkit.getPlayer(args[1]);
                        if (t == null) {
                            throw new IllegalArgumentException(args[1]);
                        }

                    } catch (Exception e) {

                        p.sendMessage(ChatColor.RED + "Player not on server.");
                        String usage = c.getUsage();
                        usage = usage.replaceAll("&newline", nl);
                        p.sendMessage(usage);


                        return true;
                    }

                }

                if (args.length == 4) {
                    try {

                        // parseInt rejects anything but a whole number, so "12.5" ends here with
                        // "Invalid number."
                        x = Integer.parseInt(args[1]);
                        y = Integer.parseInt(args[2]);
                        z = Integer.parseInt(args[3]);

                    } catch (Exception e) {

                        p.sendMessage(ChatColor.RED + "Invalid number.");
                        String usage = c.getUsage();
                        usage = usage.replaceAll("&newline", nl);
                        p.sendMessage(usage);

                        return true;
                    }
                }

                // Only the forms in the usage search, each with its own permission.
                if (!(args.length == 1 || (args.length == 2 && p.hasPermission("biometp.other")) || (args.length == 4 && p.hasPermission("biometp.coords")))) {
                    p.sendMessage(c.getUsage().replaceAll("&newline", nl));
                    return true;
                }

                // SKY and HELL belong to other dimensions, so they are refused before any search.
                if (args[0].equalsIgnoreCase(Biome.SKY.toString()) || args[0].equalsIgnoreCase(Biome.HELL.toString())) {
                    p.sendMessage(badDimension());
                    return true;
                }

                // Captured now for the distance message, while the NORMAL search itself starts
                // from wherever the player stands when the task runs.
                final Location origin = p.getLocation();

                final Biome biomeSpecified = Biome.valueOf(args[0]);

                // Taken before scheduling, so the reported time includes the wait for the task.
                startTime = System.currentTimeMillis();

                moreLabel = "";
                if (getConfig().getBoolean("more")) {
                    moreLabel = ChatColor.DARK_PURPLE + "MORE ";
                }

                // Copies for the task, so that another command before it runs changes none of them.
                final Player p = this.p, t = this.t;
                final Integer x = this.x, y = this.y, z = this.z;
                final long startTime = this.startTime;
                final String moreLabel = this.moreLabel;

                // The search, which reads the world, runs on the main thread on the next tick.
                Bukkit.getScheduler().runTask(this, new Runnable() {

                    @Override
                    public void run() {

                        // After the earlier check only one of these three branches can match,
                        // because args.length is 1, 2 or 4 and each permission is rechecked here.
                        if (args.length == 1) {

                            p.sendMessage(ChatColor.GRAY + "Searching " + moreLabel + ChatColor.LIGHT_PURPLE + "[NORMAL]" + ChatColor.GRAY + "...");

                            mirrorLoc = methods.searchBiome(biomeSpecified, getRange(), p.getLocation());

                        }

                        if (args.length == 2 && p.hasPermission("biometp.other")) {

                            p.sendMessage(ChatColor.GRAY + "Searching " + ChatColor.LIGHT_PURPLE + "[OTHER]" + ChatColor.GRAY + "...");

                            mirrorLoc = methods.searchBiome(biomeSpecified, getRange(), t.getLocation());

                        }


                        if (args.length == 4 && p.hasPermission("biometp.coords")) {

                            p.sendMessage(ChatColor.GRAY + "Searching " + ChatColor.LIGHT_PURPLE + "[COORDINATES]" + ChatColor.GRAY + "...");

                            // searchBiome reads only the world, X and Z of this location, so the
                            // given y has no effect on the search.
                            mirrorLoc = methods.searchBiome(biomeSpecified, getRange(), new Location(p.getWorld(), x, y, z));

                        }


                        location = mirrorLoc;

                        // Covers both searchBiome returning null and a case where no branch ran.
                        if (location == null) {
                            p.sendMessage(ChatColor.RED + "Biome not found within range.");
                            return;
                        }

                        long endTime = System.currentTimeMillis();

                        // Integer division truncates, so 1999 ms is reported as 1 second.
                        p.sendMessage(foundBiome(biomeSpecified, location, endTime, startTime));

                        // The first teleport puts the player at Y 128 of the found column; the
                        // delayed task below corrects the height.
                        p.teleport(location);

                        final Location finalLoc = location;

                        // After a short delay, move the player onto the highest block at the found spot
                        Bukkit.getScheduler().scheduleSyncDelayedTask(Start.this, new Runnable() {
                            @Override
                            public void run() {
                                // Clears fall distance gathered during the four ticks at Y 128, so
                                // the move to the surface adds no fall damage.
                                p.setFallDistance(0);
                                p.teleport(methods.toHighestBlock(finalLoc));
                            }
                        }, 4L);

                        // Distances between worlds can't be measured.
                        if (getConfig().getBoolean("showdistance") && finalLoc.getWorld().equals(origin.getWorld())) {
                            // Straight-line distance, including the height difference, truncated
                            // to whole blocks; for example, start (0,64,0) and find (300,128,400)
                            // gives 505.
                            Integer distance = (int) finalLoc.distance(origin);
                            p.sendMessage(ChatColor.RED + "Traveled " + ChatColor.YELLOW + distance + ChatColor.RED + " blocks.");
                        }

                    }

                });

            }

            return true;
        }

        return true;
    }

    /**
     * getInt yields 0 when the key is missing; with skip 0 the square never widens and every pass
     * checks the same points.
     */
    public Integer getSkip() {
        return this.getConfig().getInt("skip");
    }

    /**
     * Counts passes, not blocks: the loop runs range+1 passes, so range 100 with skip 16 reaches
     * 1600 blocks from the start.
     */
    public Integer getRange() {
        return this.getConfig().getInt("range");
    }

    public String spherretLogo() {
        return ChatColor.WHITE + "[" + ChatColor.DARK_GRAY + "SpherretPlugins" + ChatColor.WHITE + "]" + ChatColor.RESET;
    }

    private String badDimension() {
        return ChatColor.RED + "Biome specified mustn't be in other dimensions.";
    }

    /**
     * Uses the block coordinates of the found location, so the reported spot is the column that
     * was tested.
     */
    private String foundBiome(Biome biome, Location location, Long endTime, Long startTime) {
        return ChatColor.GREEN + "Found Biome " + ChatColor.YELLOW + biome.name() + ChatColor.GREEN + " at " + ChatColor.GRAY + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ() + ChatColor.GREEN + " : Elapsed time " + ChatColor.DARK_GRAY + ((endTime.longValue() - startTime.longValue()) / 1000L) + " seconds";
    }

    public static class Methods {

        private Start starta;

        public Methods(Start start) {
            this.starta = start;
        }

        /**
         * The s* bounds move twice as fast as the main bounds and are only advanced when "more" is
         * on.
         */
        Integer seast;
        Integer swest;
        Integer ssouth;
        Integer snorth;

        /**
         * Never changed inside the loop, so the d* values stay at the start's X and Z and mark the
         * midpoints of each square side.
         */
        Integer deast;
        Integer dwest;
        Integer dsouth;
        Integer dnorth;

        Integer east;
        Integer west;
        Integer north;
        Integer south;

        /**
         * Pass counter compared against the range limit.
         */
        Integer c;

        Location endLoc;

        /**
         * Returns the first matching column at Y 128, or null when no pass finds the biome.
         */
        public Location searchBiome(Biome b, Integer limit, Location start) {

            Location dloc = null;

            World w = start.getWorld();

            north = start.getBlockZ();
            south = start.getBlockZ();
            west = start.getBlockX();
            east = start.getBlockX();

            dnorth = start.getBlockZ();
            dsouth = start.getBlockZ();
            dwest = start.getBlockX();
            deast = start.getBlockX();

            snorth = start.getBlockZ();
            ssouth = start.getBlockZ();
            swest = start.getBlockX();
            seast = start.getBlockX();

            // Left as this default when nothing matches.
            dloc = endLoc = new Location(w, 0, 128, 0);

            c = 0;

            // Skip is read once per search, while "more" is reread from config on every pass.
            int val = addValue();

            // Widen the checked square by the configured skip each step until the range is used up
            while (c <= limit) {
                // Each pass tests the four corners of a square whose half-width is c*skip, then
                // the midpoint of each side; this order decides which match wins when several fit.
                if (w.getBiome(west, north).equals(b)) {
                    endLoc = new Location(w, west, 128, north);
                    break;
                }
                if (w.getBiome(west, south).equals(b)) {
                    endLoc = new Location(w, west, 128, south);
                    break;
                }
                if (w.getBiome(east, north).equals(b)) {
                    endLoc = new Location(w, east, 128, north);
                    break;
                }
                if (w.getBiome(east, south).equals(b)) {
                    endLoc = new Location(w, east, 128, south);
                    break;
                }

                if (w.getBiome(dwest, north).equals(b)) {
                    endLoc = new Location(w, dwest, 128, north);
                    break;
                }
                if (w.getBiome(dwest, south).equals(b)) {
                    endLoc = new Location(w, dwest, 128, south);
                    break;
                }
                if (w.getBiome(west, dnorth).equals(b)) {
                    endLoc = new Location(w, west, 128, dnorth);
                    break;
                }
                if (w.getBiome(east, dnorth).equals(b)) {
                    endLoc = new Location(w, east, 128, dnorth);
                    break;
                }

                // Extra points pair one main edge with an s* edge twice as far out; for example,
                // with skip 16 on pass 2, north is start Z-32 and snorth is start Z-64.
                if (starta.getConfig().getBoolean("more")) {
                    if (w.getBiome(swest, north).equals(b)) {
                        endLoc = new Location(w, swest, 128, north);
                        break;
                    }
                    if (w.getBiome(swest, south).equals(b)) {
                        endLoc = new Location(w, swest, 128, south);
                        break;
                    }
                    if (w.getBiome(seast, north).equals(b)) {
                        endLoc = new Location(w, seast, 128, north);
                        break;
                    }
                    if (w.getBiome(seast, south).equals(b)) {
                        endLoc = new Location(w, seast, 128, south);
                        break;
                    }

                    if (w.getBiome(west, snorth).equals(b)) {
                        endLoc = new Location(w, west, 128, snorth);
                        break;
                    }
                    if (w.getBiome(west, ssouth).equals(b)) {
                        endLoc = new Location(w, west, 128, ssouth);
                        break;
                    }
                    if (w.getBiome(east, snorth).equals(b)) {
                        endLoc = new Location(w, east, 128, snorth);
                        break;
                    }
                    if (w.getBiome(east, ssouth).equals(b)) {
                        endLoc = new Location(w, east, 128, ssouth);
                        break;
                    }
                }


                // North is toward negative Z and west toward negative X, so subtracting and adding
                // widen the square equally on all sides.
                north = north - val;
                south = south + val;
                west = west - val;
                east = east + val;

                if (starta.getConfig().getBoolean("more")) {
                    snorth = snorth - (val + val);
                    ssouth = ssouth + (val + val);
                    swest = swest - (val + val);
                    seast = seast + (val + val);
                }

                c++;
            }

            // Any match would have assigned a new Location, so the same object still being here
            // means nothing was found.
            if (endLoc == dloc) {
                return null;
            }

            return endLoc;
        }

        private Integer addValue() {

            return starta.getSkip();

        }

        public Location toHighestBlock(Location l) {

            // The new Location keeps X and Z and takes the highest block's Y; its yaw and pitch
            // are 0, so the player's facing is reset.
            return new Location(l.getWorld(), l.getX(), l.getWorld().getHighestBlockYAt(l.getBlockX(), l.getBlockZ()), l.getZ());

        }
    }

}
