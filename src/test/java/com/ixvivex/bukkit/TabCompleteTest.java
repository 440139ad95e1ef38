/*
 * Checks tab completion for homes, online player names, accelerator item names and admin
 * sub-arguments; Alice joins as op so the admin commands complete for her as well.
 */
package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TabCompleteTest extends PluginTestBase {

    private Set<String> complete(Player player, String line) {
        // A set ignores the order of the suggestions, so only their content is compared.
        return new HashSet<>(server.tabComplete(player, line));
    }

    @Test
    void completesHomesPlayersRecipesAndAdminActions() throws Exception {
        start();
        Player alice = joinOp("Alice");
        join("Bob");
        run("Alice: /sethome base", "Alice: /sethome barn", "Alice: /sethome cave");
        // Upper-case "B" still matches "base" and "barn", so the match ignores case; "cave" is
        // left out.
        assertEquals(Set.of("base", "barn"), complete(alice, "/gohome B"));
        assertEquals(Set.of("base", "barn", "cave"), complete(alice, "/emergencyhome "));
        assertEquals(Set.of("Alice", "Bob"), complete(alice, "/tpa "));
        assertEquals(Set.of("Bob"), complete(alice, "/tpa b"));

        Set<String> recipes = Set.of("ender_pearl", "gold_ingot", "amethyst_shard");
        assertEquals(recipes, complete(alice, "/acceleratehome base "));
        assertEquals(recipes, complete(alice, "/acceleratetpa "));
        assertEquals(Set.of("gold_ingot"), complete(alice, "/acceleratedeath g"));

        assertEquals(Set.of("admins", "regulars", "Alice", "Bob"), complete(alice, "/sethomelimit 5 "));
        // Compared as a list, so the order of these four sub-commands matters here.
        assertEquals(List.of("count", "view", "clear", "clearrange"), server.tabComplete(alice, "/listcustomlimits "));
        assertEquals(Set.of("death", "delay"), complete(alice, "/setcooldown d"));
        assertEquals(Set.of("baseitems", "rate"), complete(alice, "/setemergency "));
    }
}
