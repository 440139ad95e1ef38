/*
 * Covers the admin commands for home limits, cooldown seconds, emergency pricing and a full config
 * reset, asserting both the replies and what lands in config.yml. Lines sent through run without a
 * player prefix act as console commands, which is why the reset test reads its reply from the
 * console sender.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AdminTest extends PluginTestBase {

    @Test
    void homeLimitsForGroupsAndPlayers() throws Exception {
        start();
        Player admin = joinOp("Admin");
        Player bob = join("Bob");
        // Bob already holds one home, so once the regular limit drops to 1 his second home is
        // refused, and the new limit is written to the file as default: 1.
        run("Bob: /sethome a", "Admin: /sethomelimit 1 regulars", "Bob: /sethome b");
        assertHeard(admin, "Regular player home limit set to 1");
        assertHeard(bob, "Home limit reached (1)");
        assertTrue(read("config.yml").contains("default: 1"));

        // Ops fall under the admins limit, so lowering it to 1 also stops the admin's second home.
        run("Admin: /sethomelimit 1 admins", "Admin: /sethome a", "Admin: /sethome b");
        assertHeard(admin, "Home limit reached (1)");

        // The partial name bo resolves to Bob, and his personal limit of 2 lets his second home
        // through.
        run("Admin: /sethomelimit 2 bo", "Bob: /sethome b");
        assertHeard(admin, "Home limit for Bob set to 2");
        assertHeard(bob, "Home 'b' set!");
        run("Admin: /listcustomlimits");
        assertHeard(admin, "Custom home limits set: 1");
        run("Admin: /listcustomlimits view");
        assertHeard(admin, "Bob: 2");
        run("Admin: /listcustomlimits clear", "Admin: /listcustomlimits count");
        assertHeard(admin, "Custom home limits set: 0");
        // Once the custom limits are cleared, Bob falls back to the regular limit of 1 set above.
        assertEquals(1, plugin.getHomeStorage().getEffectiveLimit(bob.getUniqueId(), false));
    }

    @Test
    void badLimitArgumentsChangeNothing() throws Exception {
        start();
        Player admin = joinOp("Admin");
        run("Admin: /sethomelimit 0");
        assertHeard(admin, "Limit must be between 1 and 100");
        run("Admin: /sethomelimit ten");
        assertHeard(admin, "Invalid number: ten");
        run("Admin: /sethomelimit 4 Nobody");
        assertHeard(admin, "Player 'Nobody' not found");
        run("Admin: /listcustomlimits clearrange");
        assertHeard(admin, "clearrange action not implemented yet");
        run("Admin: /listcustomlimits all");
        assertHeard(admin, "Unknown action: all");
        // None of the rejected inputs altered the stored regular limit, which stays at 3.
        assertEquals(3, plugin.getHomeStorage().getDefaultLimit());
    }

    @Test
    void cooldownsAndEmergencySettingsAreWrittenToTheConfig() throws Exception {
        start("teleport-delay: 0");
        Player admin = joinOp("Admin");
        run("/setcooldown home 60", "/setcooldown player 70", "/setcooldown death 80", "/setcooldown delay 5");
        String config = read("config.yml");
        assertTrue(config.contains("default-duration: 60") && config.contains("player-teleport: 70")
                && config.contains("death-teleport: 80") && config.contains("teleport-delay: 5"), config);
        // 3601 is one past the 3600 s ceiling.
        run("Admin: /setcooldown home 3601");
        assertHeard(admin, "Seconds must be between 0 and 3600");
        run("Admin: /setcooldown sleep 10");
        assertHeard(admin, "Unknown cooldown type: sleep");

        run("Admin: /setemergency baseitems 4", "Admin: /setemergency rate 0.5");
        assertHeard(admin, "Emergency item rate set to 0.5 per second");
        config = read("config.yml");
        assertTrue(config.contains("base-items: 4") && config.contains("item-per-second: 0.5"), config);
        run("Admin: /setemergency rate fast");
        assertHeard(admin, "Invalid number: fast");
        run("Admin: /setemergency colour 1");
        assertHeard(admin, "Unknown emergency setting: colour");
    }

    @Test
    void resetWritesTheDefaultsBack() throws Exception {
        start("teleport-delay: 0", "default-duration: 10", "death-teleport: 60", "base-items: 4");
        run("/resetallconfigs");
        ConsoleCommandSender console = server.getConsoleSender();
        assertTrue(console.getReceived().get(0).contains("All configurations have been reset to defaults"));
        assertTrue(read("config.yml").contains("default-duration: 2700"));
        assertTrue(read("config.yml").contains("death-teleport: 900"));
        assertTrue(read("config.yml").contains("base-items: 1"));
        assertEquals(900, plugin.getPluginConfig().getDeathTeleportCooldownSeconds());
        // Reset writes the default values to the file and loads them again, so the in-memory delay
        // moves from the 0 given at start to 10.
        assertEquals(10, plugin.getPluginConfig().getTeleportDelaySeconds());
    }

    @Test
    void playersWithoutThePermissionAreRefused() throws Exception {
        start();
        Player bob = join("Bob");
        run("Bob: /sethomelimit 50 regulars", "Bob: /resetallconfigs");
        assertHeard(bob, "you do not have permission");
        // The refused commands left the regular limit at 3.
        assertEquals(3, plugin.getHomeStorage().getDefaultLimit());
    }
}
