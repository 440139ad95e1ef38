/*
 * Tests home acceleration end to end: players spend recipe items through /acceleratehome or the
 * acceleration menu to cut a home cooldown, and the manager's item math is checked directly. Each
 * test starts the plugin with the given config lines, scripts players and console through run, and
 * then asserts chat lines, item counts and the seconds left on a cooldown.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvivex.bukkit.gui.AccelerationGUI;
import com.ixvivex.bukkit.manager.AccelerationManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AccelerationTest extends PluginTestBase {

    @Test
    void itemsHalveAHomeCooldown() throws Exception {
        start("teleport-delay: 0", "default-duration: 90");
        Player alice = join("Alice");
        // With a 90 s cooldown just begun the full 8 pearls are due, so holding 3 is refused and
        // none are taken.
        run("Alice: /sethome base", "Alice: /gohome base", "give Alice ender_pearl 3", "Alice: /acceleratehome base ender_pearl");
        assertHeard(alice, "You need 8x Ender Pearl to accelerate");
        assertEquals(3, count(alice, Material.ENDER_PEARL));

        // A cooldown read in the millisecond it started is whole; wait so the remaining time is settled.
        Thread.sleep(2);
        run("give Alice ender_pearl 10", "Alice: /acceleratehome base ender_pearl");
        assertHeard(alice, "Consumed 8x Ender Pearl. Reduced cooldown by ");
        assertEquals(5, count(alice, Material.ENDER_PEARL));
        // Halving 90 s leaves 45, and 13 pearls less 8 leave 5.
        assertEquals(45, homeCooldown(alice, "base"));

        // Half of what is left now costs about half the items.
        run("Alice: /acceleratehome base ender_pearl");
        assertHeard(alice, "Consumed 4x Ender Pearl");
        assertEquals(1, count(alice, Material.ENDER_PEARL));
    }

    @Test
    void accelerationNeedsAKnownRecipeAndACooldown() throws Exception {
        start("teleport-delay: 0");
        Player alice = join("Alice");
        run("Alice: /sethome base", "Alice: /acceleratehome base ender_pearl");
        assertHeard(alice, "No cooldown to accelerate");
        run("Alice: /gohome base", "Alice: /acceleratehome base lapis");
        assertHeard(alice, "Unknown acceleration recipe: lapis");
        run("Alice: /acceleratehome nowhere ender_pearl");
        assertHeard(alice, "Home 'nowhere' not found");
    }

    @Test
    void listsTheRecipes() throws Exception {
        start();
        Player alice = join("Alice");
        run("Alice: /listaccelerations");
        assertHeard(alice, "Ender Pearl (base: 8, reduces 50%)");
        run("Alice: /listptpaccelerations");
        assertTrue(heard(alice, "=== Player Teleport Acceleration Recipes ==="));
        assertHeard(alice, "Amethyst Shard (base: 16, reduces 50%)");
    }

    @Test
    void theRecipeMenuTakesItemsOnlyWhenThereIsACooldownToReduce() throws Exception {
        start("teleport-delay: 0", "default-duration: 3600", "recipes: {ender_pearl: 2}");
        Player alice = join("Alice");
        run("Alice: /sethome base", "give Alice ender_pearl 4");
        new AccelerationGUI(plugin, alice, "base").open();
        // The only configured recipe is ender_pearl at 2 items; with no cooldown yet, the clicks
        // at slots 9 and 49 leave all four pearls.
        run("click Alice 9", "click Alice 49");
        assertHeard(alice, "No active cooldown for this home");
        assertEquals(4, count(alice, Material.ENDER_PEARL));

        run("Alice: /gohome base");
        new AccelerationGUI(plugin, alice, "base").open();
        run("click Alice 9", "click Alice 49");
        // The 3600 s cooldown is halved, which is the 30 minutes announced, and exactly the
        // configured 2 pearls are spent.
        assertHeard(alice, "Cooldown reduced by 30 minutes!");
        assertEquals(2, count(alice, Material.ENDER_PEARL));
        assertTrue(homeCooldown(alice, "base") <= 1800);
    }

    @Test
    void recipesFromTheConfigReplaceTheBuiltInOnes() throws Exception {
        // not_an_item names no material and is dropped, leaving diamond as the only recipe; the
        // lookup below by "DIAMOND" works just as lowercase "ender_pearl" does elsewhere.
        start("recipes: {diamond: 4, not_an_item: 2}");
        assertEquals(1, plugin.getAccelerationManager().getRecipes().size());
        AccelerationManager.AccelerationRecipe diamond = plugin.getAccelerationManager().getRecipe("DIAMOND");
        assertEquals(Material.DIAMOND, diamond.getMaterial());
        assertEquals(4, diamond.getBaseItemCount());
    }

    @Test
    void requiredItemsFollowTheShareOfTheCooldownLeft() throws Exception {
        start();
        AccelerationManager manager = plugin.getAccelerationManager();
        AccelerationManager.AccelerationRecipe pearl = manager.getRecipe("ender_pearl");
        // With the second argument over the third as the share: 8 × 90/300 = 2.4 rounds up to 3, 8
        // × 1/900 still costs 1, and 8 × 600/300 = 16 shows that a share above one is not capped.
        assertEquals(3, manager.calculateRequiredItems(pearl, 90, 300));
        assertEquals(1, manager.calculateRequiredItems(pearl, 1, 900));
        assertEquals(16, manager.calculateRequiredItems(pearl, 600, 300));
    }
}
