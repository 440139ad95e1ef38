/*
 * Checks the plugin's reactions to player events: the welcome on join, movement during a delayed
 * teleport, and quitting.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class EventTest extends PluginTestBase {

    @Test
    void welcomeShowsAdminCommandsOnlyToAdmins() throws Exception {
        start();
        Player bob = join("Bob");
        Player admin = joinOp("Admin");
        // Regular players see the player commands but not the admin section.
        assertTrue(heard(bob, "/tpmenu - Open the unified teleport menu"));
        assertFalse(heard(bob, "=== Admin Commands ==="));
        assertTrue(heard(admin, "=== Admin Commands ==="));
    }

    @Test
    void movingCancelsADelayedTeleportButTurningDoesNot() throws Exception {
        start();
        Player alice = join("Alice");
        // A 0.05 block shift after asking to go home leaves the delayed teleport running, while
        // the full block below cancels it.
        run("Alice: /sethome base", "move Alice 20 64 20", "Alice: /gohome base", "move Alice 20.05 64 20");
        assertTrue(plugin.getTeleportDelayManager().hasActiveTeleport(alice.getUniqueId()));
        run("move Alice 21 64 20");
        assertHeard(alice, "Teleport cancelled - you moved!");
        assertFalse(plugin.getTeleportDelayManager().hasActiveTeleport(alice.getUniqueId()));
        // The second /gohome is refused because the first is still waiting out its delay, so Alice
        // stays at x 21.
        run("Alice: /gohome base", "Alice: /gohome base");
        assertHeard(alice, "You already have a teleport in progress!");
        assertEquals(21, alice.getLocation().getX());
    }

    @Test
    void quittingSavesAndDropsThePendingTeleport() throws Exception {
        start();
        Player alice = join("Alice");
        run("Alice: /sethome base", "Alice: /gohome base");
        // Deleting homes.json first proves the file is written again on quit rather than left over
        // from /sethome.
        assertTrue(data("homes.json").delete());
        run("quit Alice");
        assertTrue(read("homes.json").contains("\"base\""));
        assertFalse(plugin.getTeleportDelayManager().hasActiveTeleport(alice.getUniqueId()));
    }
}
