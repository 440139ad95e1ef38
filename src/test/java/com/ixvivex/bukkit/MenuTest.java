/*
 * Drives the chest menus by opening them through commands or constructors and clicking slots by
 * number, then checks the open menu's title, a slot's item name, chat replies and the resulting
 * world state. Menus that ask for a name close and read the next chat line, which takes effect
 * after a server tick. The tests cover the main, home, delete and set-home menus, player search,
 * the death menu, cooldown status, and click cancelling.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MenuTest extends PluginTestBase {

    @Test
    void mainMenuButtons() throws Exception {
        start();
        Player alice = join("Alice");
        run("Alice: /tpmenu");
        assertEquals("✦ TP Home Menu ✦", menu(alice));
        // Main menu slots: 20 opens homes, 22 player teleport, 24 the death location, 40 cooldown
        // status, 37 a new home by chat, and 43 closes the menu.
        run("click Alice 20");
        assertEquals("🏠 My Homes", menu(alice));
        run("Alice: /tpmenu", "click Alice 22");
        assertEquals("👥 Player Teleport", menu(alice));
        run("Alice: /tpmenu", "click Alice 24");
        assertHeard(alice, "You don't have a recorded death location yet!");
        // After a death, the same slot 24 opens the death menu instead of refusing.
        run("die Alice", "click Alice 24");
        assertEquals("☠ Death Location", menu(alice));
        run("Alice: /tpmenu", "click Alice 40");
        assertEquals("⏱ Cooldown Status", menu(alice));

        run("Alice: /tpmenu", "click Alice 37");
        assertNull(menu(alice));
        assertHeard(alice, "Enter home name in chat:");
        run("Alice: cozy");
        server.tick();
        assertHeard(alice, "Home 'cozy' created successfully!");
        // Creating the home by chat reopens the main menu.
        assertEquals("✦ TP Home Menu ✦", menu(alice));
        run("click Alice 43");
        assertNull(menu(alice));
    }

    @Test
    void homeMenuTeleportsAcceleratesAndPaysForAnEmergency() throws Exception {
        start("teleport-delay: 0");
        Player alice = join("Alice");
        run("Alice: /sethome base", "move Alice 50 64 50", "give Alice ender_pearl 20", "give Alice diamond 10",
                "Alice: /homegui", "click Alice 9");
        assertHeard(alice, "Teleported to base!");
        assertEquals(0, alice.getLocation().getX());
        // Slot 9 holds the only home, base, and teleports there, which starts its full cooldown.
        assertTrue(homeCooldown(alice, "base") >= 899);

        // A cooldown read in the millisecond it started is whole; wait so the remaining time is settled.
        Thread.sleep(2);
        run("Alice: /homegui", "click Alice 14");
        assertEquals("⏱ Accelerate: base", menu(alice));
        run("click Alice 10");
        assertHeard(alice, "Consumed 8x Ender Pearl");
        // The 8 pearls halve the 900 s cooldown to 450.
        assertEquals(450, homeCooldown(alice, "base"));
        // Slot 31 leads from the acceleration menu back to the home list.
        run("click Alice 31");
        assertEquals("🏠 My Homes", menu(alice));

        run("move Alice 50 64 50", "click Alice 16");
        assertEquals("🆘 Emergency Teleport", menu(alice));
        run("click Alice 49");
        assertHeard(alice, "Emergency teleport to base completed!");
        assertEquals(0, alice.getLocation().getX());
        // The emergency took one of the ten diamonds and left two potion effects.
        assertEquals(9, count(alice, Material.DIAMOND));
        assertEquals(2, alice.getActivePotionEffects().size());
    }

    @Test
    void homeMenuCreatesDeletesAndPages() throws Exception {
        start();
        Player alice = join("Alice");
        run("Alice: /homegui", "click Alice 47", "Alice: one");
        server.tick();
        assertHeard(alice, "Home 'one' created!");
        assertEquals("🏠 My Homes", menu(alice));

        run("click Alice 51");
        assertEquals("🗑️ Delete Home", menu(alice));
        run("click Alice 49");
        // Confirming a delete needs a home picked first; slot 0 selects one.
        assertHeard(alice, "Please select a home to delete first");
        run("click Alice 0", "click Alice 49");
        assertHeard(alice, "Home 'one' deleted!");
        assertTrue(plugin.getHomeStorage().getHomes(alice.getUniqueId()).isEmpty());

        Player op = joinOp("Op");
        run("Op: /sethome a", "Op: /sethome b", "Op: /sethome c", "Op: /sethome d", "Op: /sethome e", "Op: /homegui");
        // The first page of five homes shows no previous-page button at slot 45.
        assertTrue(slot(op, 45).isBlank());
        run("click Op 53");
        assertEquals("← Previous Page", slot(op, 45));
        // The second page holds one single-letter home at slot 9 and nothing at slot 18.
        assertEquals(1, slot(op, 9).length());
        assertNull(slot(op, 18));
        run("click Op 45");
        assertEquals("Next Page →", slot(op, 53));
    }

    @Test
    void deleteMenuLeadsBackToTheHomeMenuAndItsCreateHome() throws Exception {
        start();
        Player alice = join("Alice");
        run("Alice: /sethome base", "Alice: /homegui", "click Alice 51", "click Alice 40");
        assertEquals("📍 Home Menu", menu(alice));
        run("click Alice 49");
        assertEquals("⚙️ Set Home", menu(alice));
        run("click Alice 10");
        // With base already taken, slot 10 of the set-home menu created the home under the name
        // home2 and closed the menu.
        assertHeard(alice, "Home 'home2' created successfully!");
        assertNull(menu(alice));
        run("Alice: /homegui", "click Alice 51", "click Alice 40", "click Alice 50");
        // Slot 50 of the home menu leads back to the delete menu.
        assertEquals("🗑️ Delete Home", menu(alice));
    }

    @Test
    void playerMenuSendsRequestsAndSearches() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        run("Alice: /tpagui");
        // Alice's list shows Bob at slot 10; clicking him sends a request and closes the menu.
        assertEquals("Bob", slot(alice, 10));
        run("click Alice 10");
        assertHeard(alice, "Teleport request sent to Bob");
        assertHeard(bob, "Alice wants to teleport to you!");
        assertNull(menu(alice));

        run("Alice: /tpagui", "click Alice 47", "Alice: zz");
        server.tick();
        assertEquals("🧑 Teleport to Player", menu(alice));
        // A query that matches no one opens the results menu with slot 0 empty.
        assertNull(slot(alice, 0));

        run("Alice: /tpagui", "click Alice 47", "Alice: o");
        server.tick();
        assertEquals("Bob", slot(alice, 0));
        run("click Alice 0");
        assertHeard(alice, "Teleport request sent to Bob");

        run("Alice: /tpagui", "click Alice 47", "Alice: bo");
        server.tick();
        assertHeard(alice, "Teleport request sent to Bob");
        // The query bo sends the request to Bob at once and leaves no menu open, unlike the query
        // o above.
        assertNull(menu(alice));
    }

    @Test
    void deathMenuTeleportsAcceleratesAndClears() throws Exception {
        start("teleport-delay: 0", "death-teleport: 100");
        Player alice = join("Alice");
        run("Alice: /deathgui");
        assertHeard(alice, "You don't have a recorded death location!");
        run("move Alice 25 60 -5", "die Alice", "move Alice 0 64 0", "Alice: /deathgui", "click Alice 20");
        assertEquals(25, alice.getLocation().getX());
        assertTrue(plugin.getDeathLocationManager().isOnCooldown(alice.getUniqueId()));

        run("give Alice amethyst_shard 20", "Alice: /deathgui");
        // While the cooldown runs, slot 20 shows it instead of the teleport, and slot 30 pays 16
        // of the 20 shards to shorten it.
        assertEquals("⊘ On Cooldown", slot(alice, 20));
        run("click Alice 30");
        assertHeard(alice, "Cooldown reduced by ");
        assertEquals(4, count(alice, Material.AMETHYST_SHARD));
        run("click Alice 24");
        assertHeard(alice, "Death location cleared!");
        // Clearing the death location returns to the main menu.
        assertEquals("✦ TP Home Menu ✦", menu(alice));
    }

    @Test
    void cooldownStatusOpensTheAccelerationMenus() throws Exception {
        start("teleport-delay: 0");
        Player alice = join("Alice");
        join("Bob");
        run("Alice: /sethome base", "Alice: /gohome base", "Alice: /tpa Bob", "Bob: /tpaccept", "Alice: /tpmenu",
                "click Alice 40");
        // With both a home and a TPA cooldown running, the status menu lists base at slot 19 and
        // opens its acceleration menu on click, while slot 11 opens the TPA one.
        assertEquals("base", slot(alice, 19));
        run("click Alice 19");
        assertEquals("⏱ Accelerate: base", menu(alice));
        run("Alice: /tpmenu", "click Alice 40", "click Alice 11");
        assertEquals("⏱ Accelerate TPA Cooldown", menu(alice));
        run("click Alice 31", "click Alice 51");
        // Clicking slots 31 and 51 leaves the TPA acceleration menu open.
        assertEquals("⏱ Accelerate TPA Cooldown", menu(alice));
    }

    @Test
    void clicksInAMenuAreCancelled() throws Exception {
        start();
        Player alice = join("Alice");
        run("Alice: /tpmenu");
        org.bukkit.event.inventory.InventoryClickEvent click =
                new org.bukkit.event.inventory.InventoryClickEvent(alice.getOpenInventory(), 60);
        server.getPluginManager().callEvent(click);
        assertTrue(click.isCancelled());
    }
}
