/*
 * Builds a five-row menu summarising the player's teleport-request, death-teleport and per-home
 * cooldowns, and routes clicks to the matching acceleration or death menu. setupInventory queries
 * the cooldown, death-location and home-storage managers once when drawn, and handleClick queries
 * them again, so a click acts on current state rather than on what the icons show. Home icons are
 * placed by walking the home key set with a counter that skips edge columns, and handleClick
 * repeats that same walk to turn a slot back into a home name, so the two walks and the key order
 * must agree.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.manager.CooldownManager;
import com.ixvivex.bukkit.manager.DeathLocationManager;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * GUI showing all active cooldowns for a player.
 */
public class CooldownStatusGUI extends BaseGUI {

    private final TP plugin;

    public CooldownStatusGUI(TP plugin, Player player) {
        super(player, "§e⏱ Cooldown Status", 5);
        this.plugin = plugin;
    }

    @Override
    protected void setupInventory() {
        // Decorative border
        for (int i = 0; i < 9; i++) {
            // The top row is filled before the title, so the title at slot 4 replaces one
            // separator.
            inventory.setItem(i, createSeparator());
        }

        // Title
        inventory.setItem(4, createButton(Material.CLOCK, "§e§lCooldown Overview",
                "§7View all your active cooldowns"));

        CooldownManager cooldownMgr = plugin.getCooldownManager();
        boolean tpaOnCooldown = cooldownMgr.isPlayerTeleportOnCooldown(player.getUniqueId());
        long tpaRemaining = cooldownMgr.getRemainingPlayerTeleportSeconds(player.getUniqueId());

        // TPA Cooldown (slot 11) - show current cooldown status only
        if (tpaOnCooldown) {
            inventory.setItem(11, createButton(Material.PLAYER_HEAD, "§b§lTPA Cooldown",
                    "§cOn cooldown: " + MessageUtil.formatTime(tpaRemaining),
                    "",
                    "§7Click to accelerate"));
        } else {
            inventory.setItem(11, createButton(Material.PLAYER_HEAD, "§b§lTPA Cooldown",
                    "§aReady!",
                    "",
                    "§7No cooldown active"));
        }

        // Death TP Cooldown (slot 13)
        DeathLocationManager deathMgr = plugin.getDeathLocationManager();
        // With no death-location manager, or no recorded death, the slot shows the gray icon in
        // the else branch.
        if (deathMgr != null && deathMgr.hasDeathLocation(player.getUniqueId())) {
            boolean deathOnCooldown = deathMgr.isOnCooldown(player.getUniqueId());
            long deathRemaining = deathMgr.getRemainingCooldownSeconds(player.getUniqueId());

            if (deathOnCooldown) {
                inventory.setItem(13, createButton(Material.SKELETON_SKULL, "§c§lDeath TP Cooldown",
                        "§cOn cooldown: " + MessageUtil.formatTime(deathRemaining),
                        "",
                        "§7Click to accelerate"));
            } else {
                inventory.setItem(13, createButton(Material.SKELETON_SKULL, "§c§lDeath TP Cooldown",
                        "§aReady!",
                        "",
                        "§7No cooldown active"));
            }
        } else {
            inventory.setItem(13, createButton(Material.GRAY_DYE, "§8§lDeath TP Cooldown",
                    "§7No death location recorded"));
        }

        // Home Cooldowns summary (slot 15)
        inventory.setItem(15, createButton(Material.RED_BED, "§a§lHome Cooldowns",
                "§7See below for individual homes"));

        Map<String, HomeLocation> homes = plugin.getHomeStorage().getHomes(player.getUniqueId());
        List<String> homeNames = new ArrayList<>(homes.keySet());

        int slot = 19;  // Start from slot 19 (row 3 column 2)
        int homesWithCooldown = 0;
        int homesReady = 0;
        for (String homeName : homeNames) {
            // Trace: the first seven homes take slots 19-25; at 26 (column 8) the counter jumps to
            // 28, the next seven take 28-34, and reaching 35 ends the loop, so at most 14 homes
            // are shown.
            if (slot >= 35) break; // Stop at row 4 (slots 27-35)

            // Skip slots that are at the edges (column 0 or 8)
            if (slot % 9 == 0) slot++;
            if (slot % 9 == 8) slot += 2;

            long remaining = plugin.getCooldownManager().getRemainingSeconds(player.getUniqueId(), homeName);
            boolean onCooldown = remaining > 0;

            if (onCooldown) {
                // Only homes that got a slot are counted, so any beyond the fourteenth are left
                // out of the summary.
                homesWithCooldown++;
                inventory.setItem(slot, createButton(Material.ORANGE_BED, "§e" + homeName,
                        "§cCooldown: " + MessageUtil.formatTime(remaining),
                        "",
                        "§7Click to accelerate"));
            } else {
                homesReady++;
                inventory.setItem(slot, createButton(Material.GREEN_BED, "§a" + homeName,
                        "§aReady!"));
            }
            slot++;
        }

        // Update home summary
        inventory.setItem(15, createButton(Material.RED_BED, "§a§lHome Cooldowns",
                "§7Ready: §a" + homesReady,
                "§7On cooldown: §c" + homesWithCooldown));

        // Decorative row
        for (int i = 36; i < 45; i++) {
            inventory.setItem(i, createSeparator());
        }

        // Back button
        inventory.setItem(40, createButton(Material.NETHER_STAR, "§6⌂ Main Menu",
                "§7Return to main menu"));
    }

    @Override
    public void handleClick(int slot, ItemStack clicked) {
        if (slot == 40) {
            new MainMenuGUI(plugin, player).open();
            return;
        }

        // TPA cooldown - redirect to acceleration if on cooldown
        if (slot == 11) {
            CooldownManager cooldownMgr = plugin.getCooldownManager();
            if (cooldownMgr.isPlayerTeleportOnCooldown(player.getUniqueId())) {
                // With no active cooldown the click does nothing.
                new TpaAccelerationGUI(plugin, player).open();
            }
            return;
        }

        // Death location - open the death location menu if one is recorded
        if (slot == 13) {
            DeathLocationManager deathMgr = plugin.getDeathLocationManager();
            if (deathMgr != null && deathMgr.hasDeathLocation(player.getUniqueId())) {
                // Opens whenever a death location exists, regardless of its cooldown.
                new DeathLocationGUI(plugin, player).open();
            }
            return;
        }

        // Home cooldowns (slots 19-34, excluding edges)
        if (slot >= 19 && slot < 35) {
            // Skip edge slots (0 or 8 in each row)
            int col = slot % 9;
            // Slots 26 and 27 are edge columns and never hold a home icon.
            if (col == 0 || col == 8) return;

            // Find corresponding home
            Map<String, HomeLocation> homes = plugin.getHomeStorage().getHomes(player.getUniqueId());
            List<String> homeNames = new ArrayList<>(homes.keySet());

            int checkSlot = 19;
            for (String homeName : homeNames) {
                if (checkSlot >= 35) break;
                if (checkSlot % 9 == 0) checkSlot++;
                if (checkSlot % 9 == 8) checkSlot += 2;

                // The walk stops at the clicked slot; an empty slot past the last home matches
                // nothing.
                if (checkSlot == slot) {
                    long remaining = plugin.getCooldownManager().getRemainingSeconds(player.getUniqueId(), homeName);
                    // Only open acceleration GUI if cooldown is active
                    if (remaining > 0) {
                        // Only homes still on cooldown open the acceleration menu; clicks on ready
                        // homes are ignored.
                        new HomeAccelerationGUI(plugin, player, homeName).open();
                    }
                    break;
                }
                checkSlot++;
            }
        }
    }
}
