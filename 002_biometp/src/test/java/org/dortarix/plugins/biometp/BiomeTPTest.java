/*
 * Checks BiomeTP's /biometp command through Server. Alice holds the use, other and coords
 * permissions and starts at 0 64 0, Bob stands at 100 64 100, and a RIVER patch covers x and z 110
 * to 120; tests paint any other biome they need. said() hands back Alice's uncoloured messages and
 * clears them, so each assertion sees only what the latest lines produced.
 */
package org.dortarix.plugins.biometp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BiomeTPTest {
    /**
     * The error cases expect this text unchanged, while the bare command must send it as one
     * message with &newline in place of each line break.
     */
    static final String USAGE = "/biometp <biome>\n/biometp <biome> <player>\n/biometp <biome> <x> <y> <z>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Server server;
    Start plugin;

    @Before
    public void start() throws Exception {
        server = new Server(folder.getRoot());
        plugin = (Start) server.load(getClass().getClassLoader());
        run("join Alice biometp.use biometp.other biometp.coords", "join Bob", "tp Bob 100 64 100", "biome 110 110 120 120 RIVER");
    }

    void run(String... lines) {
        for (String line : lines)
            server.run(line);
    }

    Player alice() {
        return server.getPlayerExact("Alice");
    }

    List<String> said() {
        List<String> said = new ArrayList<String>();
        for (String message : alice().messages)
            said.add(ChatColor.stripColor(message));
        alice().messages.clear();
        return said;
    }

    void assertAt(int x, int y, int z) {
        Location at = alice().getLocation();
        assertEquals(Arrays.asList(x, y, z), Arrays.asList(at.getBlockX(), at.getBlockY(), at.getBlockZ()));
    }

    @Test
    public void enableSavesConfigAndAnnouncesItself() {
        assertTrue(new File(folder.getRoot(), "plugins/BiomeTP/config.yml").exists());
        assertEquals("[SpherretPlugins] BiomeTP has been enabled.", ChatColor.stripColor(server.consoleMessages.get(0)));
        run("Alice: /biometp");
        assertEquals(Arrays.asList(USAGE.replace("\n", "&newline")), said());
    }

    @Test
    public void searchesAroundThePlayerTeleportsAndDropsToTheGround() {
        // The patch spans x and z -40 to -30, and the hit at -32 is 78 blocks away, since sqrt(32²
        // + 64² + 32²) ≈ 78.4.
        run("biome -40 -40 -30 -30 RIVER", "Alice: /biometp RIVER", "tick 1");
        assertEquals(Arrays.asList("Searching [NORMAL]...", "Found Biome RIVER at -32 128 -32 : Elapsed time 0 seconds", "Traveled 78 blocks."), said());
        assertAt(-32, 128, -32);
        alice().setFallDistance(5);
        // Alice must still be at y 128 four ticks after the command and at 64 on the fifth, with
        // her fall distance back to 0.
        run("tick 3");
        assertAt(-32, 128, -32);
        run("tick 1");
        assertAt(-32, 64, -32);
        assertEquals(0, alice().getFallDistance(), 0);
    }

    @Test
    public void searchesAroundAnotherPlayer() {
        // Carol searches from 0 64 0 and ends at x 112; Alice's search around Bob ends at 116, 176
        // blocks from her, since sqrt(116² + 64² + 116²) ≈ 176.1.
        run("join Carol biometp.use", "Carol: /biometp RIVER", "Alice: /biometp RIVER Bob", "tick 5");
        assertEquals(Arrays.asList("Searching [OTHER]...", "Found Biome RIVER at 116 128 116 : Elapsed time 0 seconds", "Traveled 176 blocks."), said());
        assertAt(116, 64, 116);
        assertEquals(112, server.getPlayerExact("Carol").getLocation().getBlockX());
    }

    @Test
    public void searchesAroundCoordinates() {
        run("Alice: /biometp RIVER 100 70 100", "tick 5");
        assertEquals("Searching [COORDINATES]...", said().get(0));
        assertAt(116, 64, 116);
    }

    @Test
    public void moreAddsProbesOffTheCornersAndAxes() {
        plugin.getConfig().set("more", true);
        // The OCEAN patch is one column at x 32, z -16; from 0 64 0 it must be found with more on
        // and missed with it off.
        run("biome 32 -16 32 -16 OCEAN", "Alice: /biometp OCEAN", "tick 5");
        assertEquals("Searching MORE [NORMAL]...", said().get(0));
        assertAt(32, 64, -16);
        plugin.getConfig().set("more", false);
        run("tp Alice 0 64 0", "Alice: /biometp OCEAN", "tick 5");
        assertEquals(Arrays.asList("Searching [NORMAL]...", "Biome not found within range."), said());
        assertAt(0, 64, 0);
    }

    @Test
    public void mistakesGetTheirReplies() {
        // Names must match case, so river is unknown; a missing player, a bad number or only two
        // coordinates bring the usage, and HELL is refused.
        run("Alice: /biometp river");
        List<String> said = said();
        assertEquals(Arrays.asList("Biome nonexistant.", "Available biomes:", "1. PLAINS"), said.subList(0, 3));
        assertEquals("10 biomes.", said.get(said.size() - 1));
        run("Alice: /biometp RIVER Nobody");
        assertEquals(Arrays.asList("Player not on server.", USAGE), said());
        run("Alice: /biometp RIVER 1 x 3");
        assertEquals(Arrays.asList("Invalid number.", USAGE), said());
        run("Alice: /biometp RIVER 1 2", "tick 5");
        assertEquals(Arrays.asList(USAGE), said());
        run("Alice: /biometp HELL");
        assertEquals(Arrays.asList("Biome specified mustn't be in other dimensions."), said());
    }
}
