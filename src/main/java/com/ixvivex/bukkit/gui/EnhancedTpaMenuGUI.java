/*
 * Builds a paged six-row chest menu of the other online players' heads, 28 per page in a 7-by-4
 * grid, plus a teleport-cooldown indicator, name search and cooldown acceleration. Clicks on heads
 * become teleport requests. The constructor captures the online players other than the viewer into
 * a list, which setupInventory and handleClick both index by page and grid position. Requests go
 * through the player teleport manager, and its result type decides the chat feedback. A search
 * either sends a request directly or opens a search-results menu.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.manager.CooldownManager;
import com.ixvivex.bukkit.manager.PlayerTeleportManager;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Enhanced TPA menu with player head icons and cooldown acceleration button
 */
public class EnhancedTpaMenuGUI extends BaseGUI {
    
    private final TP plugin;
    /**
     * Captured once in the constructor. A listed player may log off before their head is clicked,
     * which sendTpaRequest checks.
     */
    private final List<Player> onlinePlayers;
    private int currentPage = 0;
    
    private static final int PLAYERS_PER_PAGE = 28; // 4 rows × 7 columns
    
    public EnhancedTpaMenuGUI(TP plugin, Player player) {
        super(player, "§b👥 Player Teleport", 6);
        this.plugin = plugin;
        this.onlinePlayers = new ArrayList<>();
        
        // Get all online players except self
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Compared by UUID, so the viewer never appears in their own list.
            if (!online.getUniqueId().equals(player.getUniqueId())) {
                onlinePlayers.add(online);
            }
        }
    }
    
    public EnhancedTpaMenuGUI(TP plugin, Player player, int page) {
        this(plugin, player);
        this.currentPage = page;
    }
    
    @Override
    protected void setupInventory() {
        inventory.clear();
        
        // Add decorative border
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        // Header info
        inventory.setItem(2, createButton(Material.COMPASS,
            "§b§lPlayer Teleport",
            "§7Online players: §e" + onlinePlayers.size(),
            "",
            "§7Click a player to send TPA"
        ));
        
        // Player TP cooldown display
        CooldownManager cooldownMgr = plugin.getCooldownManager();
        // Cooldown state is read once per draw. It controls both the header dye at slot 6 and the
        // accelerate button at slot 51.
        boolean onCooldown = cooldownMgr.isPlayerTeleportOnCooldown(player.getUniqueId());
        long remaining = cooldownMgr.getRemainingPlayerTeleportSeconds(player.getUniqueId());
        
        if (onCooldown) {
            inventory.setItem(6, createButton(Material.ORANGE_DYE,
                "§e⏱ TPA Cooldown",
                "§cOn cooldown: " + MessageUtil.formatTime(remaining),
                "",
                "§7Click to accelerate"
            ));
        } else {
            inventory.setItem(6, createButton(Material.LIME_DYE,
                "§a✓ TPA Ready",
                "§aNo cooldown active",
                "",
                "§7You can send TPA requests"
            ));
        }
        
        // Display player heads
        if (!onlinePlayers.isEmpty()) {
            int startIndex = currentPage * PLAYERS_PER_PAGE;
            int endIndex = Math.min(startIndex + PLAYERS_PER_PAGE, onlinePlayers.size());
            
            // Grid fill: slots 10-16 hold page entries 0-6. At slot 17 (column 8) the jump of 2
            // lands on 19, column 1 of the next row. The 28 entries therefore fill columns 1-7 of
            // rows 1-4, ending at slot 43, and the 45 check keeps the navigation row free.
            int slot = 10; // Start at second row, second column
            for (int i = startIndex; i < endIndex; i++) {
                if (slot % 9 == 0) slot++; // Skip first column
                if (slot % 9 == 8) slot += 2; // Skip last column
                if (slot >= 45) break; // Don't go into bottom row
                
                Player onlinePlayer = onlinePlayers.get(i);
                ItemStack skull = createPlayerHead(onlinePlayer);
                inventory.setItem(slot, skull);
                slot++;
            }
        } else {
            // No players online
            inventory.setItem(22, createButton(Material.BARRIER,
                "§c§lNo Players Online",
                "§7There are no other players",
                "§7online to teleport to"
            ));
        }
        
        // Navigation
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        // Page labels are one-based: previous is shown as page currentPage, and next as
        // currentPage + 2.
        if (currentPage > 0) {
            inventory.setItem(45, createButton(Material.ARROW,
                "§e← Previous Page",
                "§7Go to page " + currentPage
            ));
        }
        
        // Search by name
        inventory.setItem(47, createButton(Material.NAME_TAG,
            "§e🔍 Search Player",
            "§7Search for a player by name",
            "§7Works even if they're not",
            "§7visible in the list",
            "",
            "§eClick to search"
        ));
        
        // Back to main menu
        inventory.setItem(49, createButton(Material.NETHER_STAR,
            "§6⌂ Main Menu",
            "§7Return to main menu"
        ));
        
        // Cooldown acceleration button
        if (onCooldown) {
            inventory.setItem(51, createButton(Material.CLOCK,
                "§b⏱ Accelerate Cooldown",
                "§7Reduce your TPA cooldown",
                "§7using items",
                "",
                "§cCurrent: " + MessageUtil.formatTime(remaining),
                "",
                "§eClick to view options"
            ));
        } else {
            inventory.setItem(51, createButton(Material.GRAY_DYE,
                "§8⏱ No Cooldown",
                "§7You're not on cooldown",
                "§7Nothing to accelerate"
            ));
        }
        
        // Next page
        int totalPages = (int) Math.ceil((double) onlinePlayers.size() / PLAYERS_PER_PAGE);
        // ceil(count / 28). For example, 30 other players give 2 pages, so Next shows only on page
        // 0.
        if (currentPage < totalPages - 1) {
            inventory.setItem(53, createButton(Material.ARROW,
                "§eNext Page →",
                "§7Go to page " + (currentPage + 2)
            ));
        }
    }
    
    /**
     * The head skin is bound to the target player, and their world at draw time appears in the
     * lore. Without metadata, a plain head is returned.
     */
    private ItemStack createPlayerHead(Player targetPlayer) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        
        if (meta != null) {
            meta.setOwningPlayer(targetPlayer);
            meta.setDisplayName("§a" + targetPlayer.getName());
            
            List<String> lore = new ArrayList<>();
            lore.add("§7World: §e" + targetPlayer.getWorld().getName());
            lore.add("");
            lore.add("§eClick to send TPA request");
            
            meta.setLore(lore);
            skull.setItemMeta(meta);
        }
        
        return skull;
    }
    
    @Override
    public void handleClick(int slot, ItemStack clicked) {
        // Navigation
        if (slot == 45 && currentPage > 0) {
            new EnhancedTpaMenuGUI(plugin, player, currentPage - 1).open();
            return;
        }
        
        if (slot == 53) {
            int totalPages = (int) Math.ceil((double) onlinePlayers.size() / PLAYERS_PER_PAGE);
            if (currentPage < totalPages - 1) {
                new EnhancedTpaMenuGUI(plugin, player, currentPage + 1).open();
            }
            return;
        }
        
        if (slot == 47) {
            // Search by name - chat input
            new ChatInputHandler(plugin, player,
                ChatInputHandler.InputType.PLAYER_SEARCH,
                query -> handlePlayerSearch(query),
                () -> new EnhancedTpaMenuGUI(plugin, player).open()
            ).start();
            return;
        }
        
        if (slot == 49) {
            new MainMenuGUI(plugin, player).open();
            return;
        }
        
        if (slot == 51) {
            // Accelerate TPA cooldown
            CooldownManager cooldownMgr = plugin.getCooldownManager();
            // The cooldown is checked again at click time rather than trusted from the drawn
            // button. Slot 6 below does the same, but stays silent when there is no cooldown.
            if (cooldownMgr.isPlayerTeleportOnCooldown(player.getUniqueId())) {
                new TpaAccelerationGUI(plugin, player).open();
            } else {
                MessageUtil.sendInfo(player, "You're not on TPA cooldown!");
            }
            return;
        }
        
        if (slot == 6) {
            // Accelerate from cooldown display
            CooldownManager cooldownMgr = plugin.getCooldownManager();
            if (cooldownMgr.isPlayerTeleportOnCooldown(player.getUniqueId())) {
                new TpaAccelerationGUI(plugin, player).open();
            }
            return;
        }
        
        // Player head clicked
        if (slot >= 9 && slot < 45) {
            int col = slot % 9;
            // Border columns 0 and 8 never hold heads in the grid fill, so clicks on them are
            // dropped before indexing.
            if (col == 0 || col == 8) return; // Border columns
            
            int row = slot / 9 - 1;
            int colIndex = col - 1;
            int indexInPage = row * 7 + colIndex;
            // Reverses the grid fill. Slot 20 gives row 1, colIndex 1 and indexInPage 1 * 7 + 1 =
            // 8. On page 1, playerIndex is then 28 + 8 = 36.
            int playerIndex = currentPage * PLAYERS_PER_PAGE + indexInPage;
            
            // Clicks on empty cells of a short last page fall outside the list and are ignored.
            if (playerIndex >= 0 && playerIndex < onlinePlayers.size()) {
                Player targetPlayer = onlinePlayers.get(playerIndex);
                sendTpaRequest(targetPlayer);
            }
        }
    }
    
    private void sendTpaRequest(Player targetPlayer) {
        // Needed because the list was captured when the menu was built, not at click time.
        if (!targetPlayer.isOnline()) {
            MessageUtil.sendError(player, "That player is no longer online!");
            return;
        }
        
        // Send TPA request
        PlayerTeleportManager.TpResult result = plugin.getPlayerTeleportManager().sendRequest(player, targetPlayer);
        
        switch (result.getType()) {
            case REQUEST_SENT:
                MessageUtil.sendSuccess(player, "Teleport request sent to " + targetPlayer.getName());
                MessageUtil.sendInfo(targetPlayer, "§e" + player.getName() + " §7wants to teleport to you!");
                MessageUtil.sendInfo(targetPlayer, "§7Use §e/tpaccept §7or §e/tpdeny");
                // The inventory closes only when a request is sent. On cooldown or failure the
                // menu stays open, so the accelerate button remains reachable.
                player.closeInventory();
                break;
                
            case ON_COOLDOWN:
                // Cooldown comes back in server ticks. Dividing by 20 ticks per second gives
                // seconds, truncated, e.g. 310 ticks show as 15 s.
                long remaining = result.getCooldownTicks() / 20;
                MessageUtil.sendError(player, "You are on cooldown: " + MessageUtil.formatTime(remaining));
                MessageUtil.sendInfo(player, "Use the §bAccelerate §7button to reduce cooldown!");
                break;
                
            case FAILURE:
                MessageUtil.sendError(player, result.getMessage());
                break;
        }
    }
    
    private void handlePlayerSearch(String query) {
        // Try to find player by name
        Player found = Bukkit.getPlayer(query);
        
        // A player found by Bukkit's name lookup, other than the viewer, gets the request at once.
        // Anything else, including the viewer's own name, opens the search-results menu with the
        // raw query.
        if (found != null && !found.getUniqueId().equals(player.getUniqueId())) {
            // Found a matching player
            sendTpaRequest(found);
        } else {
            // Show search results
            new PlayerSearchResultGUI(plugin, player, query).open();
        }
    }
}
