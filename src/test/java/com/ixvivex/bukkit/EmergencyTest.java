/*
 * Tests emergency home teleports, which skip a running home cooldown for a price in diamonds:
 * /emergencyhome quotes the cost and holds it as pending, /confirmemergency pays, teleports,
 * applies weakness and clears the cooldown, and /cancelemergency drops the offer.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class EmergencyTest extends PluginTestBase {

    @Test
    void confirmedEmergencyPaysTeleportsWeakensAndClearsTheCooldown() throws Exception {
        start("teleport-delay: 0", "default-duration: 150");
        Player alice = join("Alice");
        run("Alice: /sethome base", "Alice: /gohome base", "move Alice 80 64 80", "give Alice diamond 10",
                "Alice: /emergencyhome base");
        // The quoted 6 minutes match the 7200 weakness ticks asserted below.
        assertTrue(heard(alice, "for 6 minute(s)"));
        // 1 + 149 s × 0.00148 = 1.22, rounded up.
        assertHeard(alice, "Cost: 2x DIAMOND");
        // Quoting the cost does not move the player yet.
        assertEquals(80, alice.getLocation().getX());

        run("Alice: /confirmemergency");
        // Two diamonds are taken from ten, matching the quoted cost.
        assertEquals(8, count(alice, Material.DIAMOND));
        assertEquals(0, alice.getLocation().getX());
        assertEquals(PotionEffectType.WEAKNESS, alice.getActivePotionEffects().get(0).getType());
        // 3 minutes a minute for 2 whole minutes, in ticks.
        assertEquals(2 * 3 * 60 * 20, alice.getActivePotionEffects().get(0).getDuration());
        // The home cooldown is cleared outright, not just reduced.
        assertEquals(0, homeCooldown(alice, "base"));
        run("Alice: /confirmemergency");
        assertHeard(alice, "No pending emergency teleport");
    }

    @Test
    void cancelDropsThePendingEmergency() throws Exception {
        start("teleport-delay: 0");
        Player alice = join("Alice");
        run("Alice: /sethome base", "Alice: /gohome base", "give Alice diamond 5", "Alice: /emergencyhome base",
                "Alice: /cancelemergency");
        assertHeard(alice, "Emergency teleport cancelled");
        run("Alice: /cancelemergency");
        assertHeard(alice, "No pending emergency teleport");
        assertNull(plugin.getEmergencyTeleportManager().getPendingEmergency(alice.getUniqueId()));
        // Cancelling took no diamonds.
        assertEquals(5, count(alice, Material.DIAMOND));
    }

    @Test
    void theCostGrowsWithTheCooldownLeftAndIsCheckedUpFront() throws Exception {
        start("teleport-delay: 0", "base-items: 2", "item-per-second: 0.01");
        Player alice = join("Alice");
        run("Alice: /sethome base", "Alice: /emergencyhome base");
        // With no cooldown running there is nothing to skip, so no quote is made.
        assertHeard(alice, "Home is not on cooldown");
        run("Alice: /gohome base", "give Alice diamond 4", "Alice: /emergencyhome base");
        // 2 + 899 s × 0.01 = 10.99, rounded up.
        assertHeard(alice, "You need 11x DIAMOND");
        // Holding only 4 of the 11 diamonds means no pending emergency is stored.
        assertNull(plugin.getEmergencyTeleportManager().getPendingEmergency(alice.getUniqueId()));
    }
}
