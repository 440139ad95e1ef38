/*
 * Tests the death-location feature: recording a death, teleporting back, the cooldown that
 * follows, paying items to shorten it, clearing the record, and recovering from an unreadable
 * death_locations.json.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DeathTest extends PluginTestBase {

    @Test
    void returnToTheDeathPointThenAccelerateAndClear() throws Exception {
        start("teleport-delay: 0", "death-teleport: 100");
        Player alice = join("Alice");
        run("Alice: /godeath");
        assertHeard(alice, "You don't have a recorded death location!");
        run("move Alice 25 60 -5", "die Alice", "move Alice 0 64 0");
        // The recorded message is asserted only after 20 ticks, so it arrives some time after the
        // death itself.
        server.tick(20);
        assertHeard(alice, "Your death location has been recorded.");

        run("Alice: /godeath");
        assertHeard(alice, "Teleported to your death location!");
        assertEquals(25, alice.getLocation().getX());
        run("Alice: /deathcooldown");
        // 100 s shows as 1m followed by the seconds.
        assertHeard(alice, "Death teleport cooldown: 1m ");
        run("Alice: /godeath");
        assertHeard(alice, "Death teleport on cooldown");

        // A cooldown read in the millisecond it started is whole; wait so the remaining time is settled.
        Thread.sleep(2);
        run("give Alice amethyst_shard 20", "give Alice paper 64", "Alice: /acceleratedeath amethyst_shard");
        // Half of the 100 s is left, paid with 16 of the 20 shards; the 64 paper stay untouched
        // because only the named recipe's material is taken.
        assertHeard(alice, "Remaining cooldown: 50s");
        assertEquals(4, count(alice, Material.AMETHYST_SHARD));
        assertEquals(64, count(alice, Material.PAPER));

        run("Alice: /acceleratedeath ender_pearl");
        // Pearls for the 50 s left out of 100 cost 4, and Alice holds none.
        assertHeard(alice, "Not enough items! Need 4 Ender Pearl (you have 0)");
        run("Alice: /acceleratedeath bones");
        assertHeard(alice, "Unknown recipe: bones");

        run("Alice: /cleardeath");
        assertHeard(alice, "Death location cleared!");
        run("Alice: /deathcooldown");
        assertHeard(alice, "You don't have a recorded death location");
    }

    @Test
    void aMalformedDeathFileStartsEmptyAndIsReplaced() throws Exception {
        Files.createDirectories(data("").toPath());
        Files.writeString(data("death_locations.json").toPath(), "{ not json");
        start();
        Player alice = join("Alice");
        assertFalse(plugin.getDeathLocationManager().hasDeathLocation(alice.getUniqueId()));
        run("die Alice");
        // The rewritten file keys each record by player UUID under locations, with HomeLocation
        // field names such as worldName as the keys.
        assertEquals("world", new com.google.gson.Gson().fromJson(read("death_locations.json"), com.google.gson.JsonObject.class)
                .getAsJsonObject("locations").getAsJsonObject(alice.getUniqueId().toString()).get("worldName").getAsString());
    }
}
