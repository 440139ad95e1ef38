/*
 * Checks that homes, the death location, home and teleport cooldowns, home limits and a changed
 * config setting are all back after restart() builds a new server on the same data folder. It also
 * checks that homes.json and cooldowns.json written by hand with broken or stale parts still load,
 * with only the bad parts left out. Tests that feed files write them into the data folder before
 * start(), so they are on disk when the plug-in starts. The other tests act through console lines
 * and read the results from the plug-in's managers.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StorageTest extends PluginTestBase {

    /**
     * Alice's id as written into the hand-made JSON; the checks on her homes and cooldowns only
     * pass if it equals the id that join("Alice") gives her.
     */
    private static final String ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes()).toString();

    @Test
    void everythingSurvivesARestart() throws Exception {
        // With no delay, /gohome and /godeath finish within their own line, so both cooldowns are
        // running before the restart.
        start("teleport-delay: 0");
        Player alice = join("Alice");
        join("Bob");
        // Alice is moved to x 9 before dying, so that is the recorded death position; the regulars
        // group gets limit 1 and Bob a personal limit of 4.
        run("Alice: /sethome base", "Alice: /gohome base", "move Alice 9 64 9", "die Alice", "Alice: /godeath",
                "/sethomelimit 1 regulars", "/sethomelimit 4 Bob", "/setcooldown player 123");

        restart();
        alice = join("Alice");
        Player bob = join("Bob");
        assertEquals(9, plugin.getDeathLocationManager().getDeathLocation(alice.getUniqueId()).getX());
        run("Alice: /homelist");
        // A "14m" remaining time after the restart shows that the cooldown started before it was
        // kept rather than cleared.
        assertHeard(alice, "1. base [Cooldown: 14m");
        run("Alice: /deathcooldown");
        assertHeard(alice, "Death teleport cooldown: 14m");
        // Alice is not op, so the regulars limit of 1 applies to her, while Bob's personal 4
        // overrides the group.
        assertEquals(1, plugin.getHomeStorage().getEffectiveLimit(alice.getUniqueId(), false));
        assertEquals(4, plugin.getHomeStorage().getEffectiveLimit(bob.getUniqueId(), false));
        assertEquals(123, plugin.getPluginConfig().getPlayerTeleportCooldownSeconds());
    }

    @Test
    void aMalformedHomesFileIsKeptAsideAndReplacedOnTheNextSave() throws Exception {
        Files.createDirectories(data("").toPath());
        // Not valid JSON, so the whole file fails to parse, rather than single entries.
        Files.writeString(data("homes.json").toPath(), "[[[ nonsense");
        start();
        Player alice = join("Alice");
        run("Alice: /homelist");
        assertHeard(alice, "You have no homes");
        run("Alice: /sethome base");
        assertTrue(read("homes.json").contains("\"base\""));
        // The unreadable file is kept byte for byte under the .broken name, while homes.json now
        // holds the new save.
        assertEquals("[[[ nonsense", read("homes.json.broken"));
    }

    @Test
    void malformedEntriesInTheHomesFileAreSkippedOneByOne() throws Exception {
        Files.createDirectories(data("").toPath());
        // Of the four player entries, only Alice's has both a valid object and a valid uuid; of
        // her three homes, only "good" has a full location.
        Files.writeString(data("homes.json").toPath(), """
                {"adminLimit": 7, "defaultLimit": 2, "players": [
                  "not-an-object",
                  {"uuid": "%s", "customLimit": 6, "homes": [
                    {"name": "good", "location": {"worldName": "world", "x": 1, "y": 2, "z": 3, "yaw": 0, "pitch": 0}},
                    {"name": "bad", "location": {"worldName": "world"}},
                    {"name": "none"}]},
                  {"uuid": "not-a-uuid", "homes": []},
                  {"homes": []}]}
                """.formatted(ALICE));
        start();
        Player alice = join("Alice");
        assertEquals(java.util.Set.of("good"), plugin.getHomeStorage().getHomes(alice.getUniqueId()).keySet());
        // The string entry, "not-a-uuid" and the entry with no uuid are each dropped, which leaves
        // one player.
        assertEquals(1, plugin.getHomeStorage().getPlayerCount());
        assertEquals(6, plugin.getHomeStorage().getEffectiveLimit(alice.getUniqueId(), false));
        assertEquals(7, plugin.getHomeStorage().getAdminLimit());
    }

    @Test
    void expiredCooldownsAreDroppedOnLoad() throws Exception {
        long now = System.currentTimeMillis();
        Files.createDirectories(data("").toPath());
        // "old" and Alice's player-teleport time lie 1 s in the past; "new" and bad-uuid's time
        // lie 60 s ahead.
        Files.writeString(data("cooldowns.json").toPath(), """
                {"homeCooldowns": {"%1$s": {"old": %2$d, "new": %3$d}},
                 "playerTeleportCooldowns": {"%1$s": %2$d, "bad-uuid": %3$d},
                 "deathTeleportCooldowns": {}}
                """.formatted(ALICE, now - 1000, now + 60_000));
        start();
        Player alice = join("Alice");
        // Only "new" is counted: both past times are dropped, and bad-uuid is skipped even though
        // its time is still ahead.
        assertEquals(1, plugin.getCooldownManager().getTotalActiveCooldowns());
        assertTrue(plugin.getCooldownManager().isOnCooldown(alice.getUniqueId(), "new"));
        assertFalse(plugin.getCooldownManager().isPlayerTeleportOnCooldown(alice.getUniqueId()));
    }
}
