/*
 * Tests the home commands: setting, listing, delayed travel with its action-bar countdown, the
 * cooldown after arriving, deletion, name rules, per-group home limits, and refusal for missing
 * homes or worlds.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class HomeTest extends PluginTestBase {

    @Test
    void setListGoAfterTheDelayThenCooldownAndDelete() throws Exception {
        start("teleport-delay: 1");
        Player alice = join("Alice");
        // The home is saved at the join spot 0 64 0 before Alice walks away, so arriving home
        // shows as x 0.
        run("Alice: /sethome base", "move Alice 30 70 30");
        assertHeard(alice, "Home 'base' set!");
        run("Alice: /homelist");
        assertHeard(alice, "1. base [world 0 64 0]");

        run("Alice: /gohome base");
        assertHeard(alice, "Teleporting in 1 seconds");
        // A tick right after the request must not teleport yet, since a second has not passed.
        server.tick();
        assertEquals(30, alice.getLocation().getX());
        // The delay is measured in real time but acted on at the next tick, so the test sleeps
        // past one second and then ticks.
        Thread.sleep(1050);
        server.tick();
        assertHeard(alice, "Teleported to 'base'!");
        assertEquals(0, alice.getLocation().getX());

        run("Alice: /cooldowninfo base");
        assertHeard(alice, "Home 'base' cooldown: 1");
        assertTrue(homeCooldown(alice, "base") >= 899);
        run("Alice: /gohome base");
        assertHeard(alice, "Home on cooldown");

        run("Alice: /deletehome base");
        assertHeard(alice, "Home 'base' deleted!");
        // Deleting the home also drops its cooldown.
        assertEquals(0, homeCooldown(alice, "base"));
        run("Alice: /homelist");
        assertHeard(alice, "You have no homes");
        run("Alice: /deletehome base");
        assertHeard(alice, "Home 'base' not found");
    }

    @Test
    void theDelayCountsDownOnTheActionBarOncePerSecond() throws Exception {
        start("teleport-delay: 3");
        Player alice = join("Alice");
        List<String> shown = new ArrayList<>();
        // Every echoed line that mentions the action bar is collected, so the list below holds
        // only countdown messages.
        server.setEcho(line -> {
            if (line.contains("action bar")) {
                shown.add(line);
            }
        });
        run("Alice: /sethome base", "Alice: /gohome base");
        while (!heard(alice, "Teleported to 'base'!")) {
            Thread.sleep(50);
            server.tick();
        }
        // A 3 s delay shows only 2s and 1s, with no message for the starting second or for zero.
        assertEquals(List.of("[Alice action bar] Teleporting in 2s...", "[Alice action bar] Teleporting in 1s..."), shown);
    }

    @Test
    void changingWorldDuringTheDelayCancelsTheTeleport() throws Exception {
        start("teleport-delay: 1");
        Player alice = join("Alice");
        // Moving into another world counts as moving, so once the delay has passed Alice is still
        // in the nether.
        run("Alice: /sethome base", "Alice: /gohome base", "move Alice 0 64 0 world_nether");
        assertHeard(alice, "Teleport cancelled - you moved!");
        Thread.sleep(1050);
        server.tick();
        assertEquals("world_nether", alice.getWorld().getName());
    }

    @Test
    void homeNamesAreCheckedBeforeAnythingIsStored() throws Exception {
        start();
        Player alice = join("Alice");
        // This name has 21 characters, one over the limit.
        run("Alice: /sethome abcdefghijklmnopqrstu");
        assertHeard(alice, "Home name too long (max 20 characters)");
        run("Alice: /sethome my.home");
        assertHeard(alice, "Home name can only contain letters, numbers, hyphens, and underscores");
        run("Alice: /sethome");
        assertHeard(alice, "Usage: /sethome <name>");
        assertTrue(plugin.getHomeStorage().getHomes(alice.getUniqueId()).isEmpty());
        // Exactly 20 characters with a hyphen and an underscore is accepted.
        run("Alice: /sethome abcdefghij-klmnop_rs");
        assertHeard(alice, "set!");
    }

    @Test
    void theLimitStopsNewHomesButNotOverwrites() throws Exception {
        start();
        Player bob = join("Bob");
        Player admin = joinOp("Admin");
        run("Bob: /sethome a", "Bob: /sethome b", "Bob: /sethome c", "Bob: /sethome d");
        assertHeard(bob, "Home limit reached (3)");
        // Setting an existing name again is an update, allowed at the limit, and stores the new x
        // of 5.
        run("move Bob 5 64 5", "Bob: /sethome a");
        assertHeard(bob, "Home 'a' updated!");
        assertEquals(5, plugin.getHomeStorage().getHome(bob.getUniqueId(), "a").getX());

        run("Admin: /sethome a", "Admin: /sethome b", "Admin: /sethome c", "Admin: /sethome d", "Admin: /sethome e",
                "Admin: /sethome f");
        // Ops get 5 homes against 3 for regular players.
        assertHeard(admin, "Home limit reached (5)");
        assertEquals(5, plugin.getHomeStorage().getHomes(admin.getUniqueId()).size());
    }

    @Test
    void goingToAMissingHomeOrWorldIsRefused() throws Exception {
        start("teleport-delay: 0");
        Player alice = join("Alice");
        run("Alice: /gohome nowhere");
        assertHeard(alice, "Home 'nowhere' not found");
        // addHome stores the home directly and skips the command's checks; world_the_end is not
        // loaded here, so toBukkitLocation returns null and the trip is refused.
        plugin.getHomeStorage().addHome(alice.getUniqueId(), "gone",
                new com.ixvivex.bukkit.data.HomeLocation("world_the_end", 1, 2, 3, 0, 0), false);
        run("Alice: /gohome gone");
        assertHeard(alice, "Home world no longer exists");
    }
}
