/*
 * Builds a paged six-row chest menu listing the viewer's homes, four per page, each drawn as a row
 * of buttons for teleport, cooldown state, acceleration and emergency teleport, and maps clicks
 * back to those actions. The constructor loads the home map from storage and copies its keys into
 * a list. Both setupInventory and handleClick index that list by currentPage * HOMES_PER_PAGE plus
 * the row, so drawing and click handling must agree on the column layout. Page changes and returns
 * from chat input open a new instance, which reads storage again.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;
import com.ixvivex.bukkit.data.HomeLocation;
import com.ixvivex.bukkit.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Enhanced home menu with visual cooldown and acceleration buttons
 */
public class EnhancedHomeMenuGUI extends BaseGUI {
    
    private final TP plugin;
    /**
     * Map that home storage returns for this player when the menu is built; name lookups during
     * click handling and teleport go through it.
     */
    private final Map<String, HomeLocation> homes;
    /**
     * Display order used for paging. Index i sits on page i / 4, row i % 4 + 1. It is built once,
     * so a home keeps its slot for this instance's lifetime.
     */
    private final List<String> homeNames;
    /**
     * Zero-based page index. The page constructor sets it without bounds checks. A page past the
     * end makes the start index exceed the end index, so no home rows are drawn.
     */
    private int currentPage = 0;
    
    // One home per row; only rows 1-4 lie between the header and the navigation row
    private static final int HOMES_PER_PAGE = 4;
    
    public EnhancedHomeMenuGUI(TP plugin, Player player) {
        super(player, "§e🏠 My Homes", 6);
        this.plugin = plugin;
        this.homes = plugin.getHomeStorage().getHomes(player.getUniqueId());
        this.homeNames = new ArrayList<>(homes.keySet());
    }
    
    /**
     * Used by page navigation. The homes are loaded through the main constructor first, then the
     * page is set.
     */
    public EnhancedHomeMenuGUI(TP plugin, Player player, int page) {
        this(plugin, player);
        this.currentPage = page;
    }
    
    @Override
    protected void setupInventory() {
        // Cleared first so a redraw does not keep items from a previous layout, such as the
        // empty-state barrier at slot 22.
        inventory.clear();
        
        // Add decorative border
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        // Header with home limit info
        int homeLimit = plugin.getHomeStorage().getEffectiveLimit(
            player.getUniqueId(),
            player.hasPermission("ixvivex.admin.*")
        );
        
        // The limit comes from home storage given whether the player holds ixvivex.admin.*. It is
        // shown as count/limit, e.g. 3 homes with a limit of 5 reads 3/5.
        inventory.setItem(4, createButton(Material.COMPASS,
            "§e§lMy Homes",
            "§7Homes: §e" + homes.size() + "§7/§e" + homeLimit,
            "",
            "§7Click a home to teleport",
            "§7Use buttons on the right for more options"
        ));
        
        // With no homes, only the barrier in centre slot 22 is drawn. The navigation row below is
        // still built, so New Home stays reachable.
        if (homes.isEmpty()) {
            // No homes - large visual
            inventory.setItem(22, createButton(Material.BARRIER,
                "§c§lNo Homes Set",
                "§7You haven't set any homes yet!",
                "",
                "§eClick 'New Home' below to create one"
            ));
        } else {
            // Display homes with enhanced cooldown and acceleration buttons
            int startIndex = currentPage * HOMES_PER_PAGE;
            // Clamped to the list size, so the last page may hold fewer than four rows: 9 homes on
            // page 2 gives start 8 and end 9, which is one row.
            int endIndex = Math.min(startIndex + HOMES_PER_PAGE, homeNames.size());
            
            for (int i = startIndex; i < endIndex; i++) {
                // Rows 1 to 4, because row 0 is the top border and row 5 is the navigation bar.
                int row = i - startIndex + 1;
                String homeName = homeNames.get(i);
                HomeLocation location = homes.get(homeName);
                
                // Get cooldown info
                long cooldownRemaining = plugin.getCooldownManager().getRemainingSeconds(
                    player.getUniqueId(), homeName
                );
                // One cooldown lookup per home drives the bed colour, the cooldown pane and the
                // teleport button together.
                boolean onCooldown = cooldownRemaining > 0;
                
                // Per-row column layout: bed in columns 0-1, cooldown pane 2-3, teleport button 4,
                // accelerate 5-6, emergency 7-8. Each two-slot item is set at slot and slot + 1,
                // and col is bumped once more to step past the second slot. handleClick depends on
                // these exact columns.
                int col = 0;
                
                // Home button (green/red bed based on cooldown)
                int slot = row * 9 + col++;
                
                ItemStack homeButton = createHomeButton(homeName, location, onCooldown, cooldownRemaining);
                // Teleport to home position
                inventory.setItem(slot, homeButton);
                // Duplicate for 2-slot width
                inventory.setItem(slot + 1, homeButton);
                col++;
                
                // Cooldown indicator (progress-style)
                slot = row * 9 + col++;
                
                ItemStack cooldownDisplay = createCooldownDisplay(onCooldown, cooldownRemaining);
                inventory.setItem(slot, cooldownDisplay);
                inventory.setItem(slot + 1, cooldownDisplay); // 2-slot width
                col++;
                
                // Instant teleport button (ender pearl - grayed out if on cooldown)
                slot = row * 9 + col++;
                // Grey dye replaces the ender pearl while on cooldown. handleClick still routes
                // column 4 to handleTeleport, which then refuses with a cooldown message.
                ItemStack teleportButton = createButton(
                    onCooldown ? Material.GRAY_DYE : Material.ENDER_PEARL,
                    onCooldown ? "§c⊘ On Cooldown" : "§a▶ Teleport",
                    onCooldown ? 
                        "§cWait " + MessageUtil.formatTime(cooldownRemaining) :
                        "§eClick to teleport to " + homeName
                );
                inventory.setItem(slot, teleportButton);
                
                // Acceleration button (clock - always enabled)
                slot = row * 9 + col++;
                // Accelerate and emergency buttons are drawn for every home whatever its cooldown
                // state.
                ItemStack accelerateButton = createButton(Material.CLOCK,
                    "§b⏱ Accelerate",
                    "§7Reduce cooldown time",
                    "§7using items",
                    "",
                    "§eClick to view options"
                );
                inventory.setItem(slot, accelerateButton);
                inventory.setItem(slot + 1, accelerateButton); // 2-slot width
                col++;
                
                // Emergency teleport button (diamond - always enabled)
                slot = row * 9 + col++;
                ItemStack emergencyButton = createButton(Material.DIAMOND,
                    "§c💎 Emergency",
                    "§7Instant teleport",
                    "§7Costs diamonds",
                    "",
                    "§eClick for emergency TP"
                );
                inventory.setItem(slot, emergencyButton);
                inventory.setItem(slot + 1, emergencyButton); // 2-slot width
            }
        }
        
        // Navigation buttons
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, createSeparator());
        }
        
        // Previous page
        if (currentPage > 0) {
            // Page labels are one-based. From page index 2, the previous page is labelled page 2,
            // and the next-page label below uses currentPage + 2.
            inventory.setItem(45, createButton(Material.ARROW,
                "§e← Previous Page",
                "§7Go to page " + currentPage
            ));
        }
        
        // New home button
        inventory.setItem(47, createButton(Material.WRITABLE_BOOK,
            "§a+ New Home",
            "§7Create a new home",
            "§7at your current location",
            "",
            "§eClick to create"
        ));
        
        // Back to main menu
        inventory.setItem(49, createButton(Material.NETHER_STAR,
            "§6⌂ Main Menu",
            "§7Return to main menu"
        ));
        
        // Delete home button
        inventory.setItem(51, createButton(Material.REDSTONE,
            "§c- Delete Home",
            "§7Remove a home",
            "",
            "§eClick to select"
        ));
        
        // Next page
        int totalPages = (int) Math.ceil((double) homeNames.size() / HOMES_PER_PAGE);
        // totalPages is ceil(count / 4). For example, 9 homes give 3 pages (indices 0-2), so Next
        // appears only on pages 0 and 1. With no homes, totalPages is 0 and the arrow never
        // appears.
        if (currentPage < totalPages - 1) {
            inventory.setItem(53, createButton(Material.ARROW,
                "§eNext Page →",
                "§7Go to page " + (currentPage + 2)
            ));
        }
    }
    
    /**
     * Builds the bed icon: green and Ready, or red with the remaining time. Coordinates are
     * rounded to whole numbers by %.0f, e.g. 10.6 shows as 11.
     */
    private ItemStack createHomeButton(String homeName, HomeLocation location, boolean onCooldown,
            long remainingSeconds) {
        Material bedType = onCooldown ? Material.RED_BED : Material.GREEN_BED;
        String status = onCooldown ? "§c[Cooldown: " + MessageUtil.formatTime(remainingSeconds) + "]" : "§a[Ready]";
        
        List<String> lore = new ArrayList<>();
        lore.add("§7World: §e" + location.getWorldName());
        lore.add("§7Location: §e" + String.format("%.0f, %.0f, %.0f", 
            location.getX(), location.getY(), location.getZ()));
        lore.add("");
        lore.add("§7Status: " + status);
        lore.add("");
        if (onCooldown) {
            lore.add("§cCannot teleport while on cooldown");
            lore.add("§7Use §bAccelerate §7or §cEmergency §7to bypass");
        } else {
            lore.add("§eClick to teleport");
        }
        
        ItemStack item = new ItemStack(bedType);
        ItemMeta meta = item.getItemMeta();
        // Name and lore are applied only when the item has metadata; otherwise a plain bed is
        // returned.
        if (meta != null) {
            meta.setDisplayName("§f§l" + homeName);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
    
    private ItemStack createCooldownDisplay(boolean onCooldown, long remainingSeconds) {
        if (!onCooldown) {
            return createButton(Material.LIME_STAINED_GLASS_PANE,
                "§a✓ Ready",
                "§7No cooldown active"
            );
        }
        
        // Progress is measured against the configured default cooldown length.
        long totalCooldown = plugin.getPluginConfig().getDefaultCooldownSeconds();
        // The elapsed fraction is scaled to ten blocks and truncated. With a 60 s default and 45 s
        // remaining, (1 - 0.75) * 10 = 2.5 becomes 2 green blocks. Remaining time above the
        // default makes progress negative, so all ten blocks stay grey.
        int progress = (int) ((1.0 - ((double) remainingSeconds / totalCooldown)) * 10);
        
        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < 10; i++) {
            if (i < progress) {
                bar.append("§a█");
            } else {
                bar.append("§7█");
            }
        }
        bar.append("§8]");
        
        return createButton(Material.ORANGE_STAINED_GLASS_PANE,
            "§e⏱ " + MessageUtil.formatTime(remainingSeconds),
            bar.toString(),
            "",
            "§7Cooldown remaining"
        );
    }
    
    /**
     * Navigation slots are tested before the home grid. On page 0, slot 45 holds only a separator
     * and matches no branch.
     */
    @Override
    public void handleClick(int slot, ItemStack clicked) {
        // Handle navigation
        if (slot == 45 && currentPage > 0) {
            new EnhancedHomeMenuGUI(plugin, player, currentPage - 1).open();
            return;
        }
        
        // Page bounds are checked again at click time. A click on slot 53 when there is no next
        // page does nothing, because that slot then shows a separator.
        if (slot == 53) {
            int totalPages = (int) Math.ceil((double) homeNames.size() / HOMES_PER_PAGE);
            if (currentPage < totalPages - 1) {
                new EnhancedHomeMenuGUI(plugin, player, currentPage + 1).open();
            }
            return;
        }
        
        if (slot == 47) {
            // New home - chat input
            new ChatInputHandler(plugin, player,
                ChatInputHandler.InputType.HOME_NAME,
                name -> {
                    // The home is placed where the player stands when the name is entered, not
                    // when the button was clicked. It uses the same admin flag as the header
                    // limit. Both outcomes reopen a newly built menu, so the list and count
                    // reflect storage.
                    boolean success = plugin.getHomeStorage().addHome(
                        player.getUniqueId(),
                        name,
                        HomeLocation.fromBukkitLocation(player.getLocation()),
                        player.hasPermission("ixvivex.admin.*")
                    );
                    
                    if (success) {
                        MessageUtil.sendSuccess(player, "Home '" + name + "' created!");
                        new EnhancedHomeMenuGUI(plugin, player).open();
                    } else {
                        MessageUtil.sendError(player, "Failed to create home (limit reached or invalid name)");
                        new EnhancedHomeMenuGUI(plugin, player).open();
                    }
                },
                () -> new EnhancedHomeMenuGUI(plugin, player).open()
            ).start();
            return;
        }
        
        if (slot == 49) {
            new MainMenuGUI(plugin, player).open();
            return;
        }
        
        if (slot == 51) {
            new DeleteHomeGUI(plugin, player).open();
            return;
        }
        
        // Handle home-specific actions
        if (slot >= 9 && slot < 45) {
            // Reverses the layout from setupInventory. Slot 28 on page 1 gives row 3 and column 1,
            // so homeIndex = 1 * 4 + 2 = 6, the bed half of that row.
            int row = slot / 9;
            int col = slot % 9;
            int homeIndex = currentPage * HOMES_PER_PAGE + (row - 1);
            
            // The bounds check ignores clicks on empty rows of a short last page. Columns 2-3, the
            // cooldown pane, match no branch below and do nothing.
            if (homeIndex >= 0 && homeIndex < homeNames.size()) {
                String homeName = homeNames.get(homeIndex);
                
                // Determine action based on column
                if (col <= 1) {
                    // Home teleport button (first 2 columns)
                    handleTeleport(homeName);
                } else if (col == 4) {
                    // Instant teleport button (center)
                    handleTeleport(homeName);
                } else if (col == 5 || col == 6) {
                    // Acceleration button (cols 5-6)
                    new HomeAccelerationGUI(plugin, player, homeName).open();
                } else if (col == 7 || col == 8) {
                    // Emergency teleport button (cols 7-8)
                    HomeLocation location = homes.get(homeName);
                    // The emergency menu opens only if the home is still present in the map loaded
                    // at construction.
                    if (location != null) {
                        new EmergencyTeleportGUI(plugin, player, homeName, location).open();
                    }
                }
            }
        }
    }
    
    /**
     * Checks run in order: the home exists, this home has no cooldown, and no teleport is already
     * pending. Only then is the inventory closed and the delayed teleport started.
     */
    private void handleTeleport(String homeName) {
        HomeLocation location = homes.get(homeName);
        if (location == null) {
            MessageUtil.sendError(player, "Home not found!");
            return;
        }
        
        // Check cooldown
        long remaining = plugin.getCooldownManager().getRemainingSeconds(
            player.getUniqueId(), homeName
        );
        
        // The cooldown is read again here rather than taken from the drawn buttons, since time has
        // passed since the menu was drawn.
        if (remaining > 0) {
            MessageUtil.sendError(player, "Cooldown active: " + MessageUtil.formatTime(remaining));
            MessageUtil.sendInfo(player, "Use §bAccelerate §7or §cEmergency §7to bypass cooldown");
            return;
        }
        
        // Check for existing teleport
        if (plugin.getTeleportDelayManager().hasActiveTeleport(player.getUniqueId())) {
            MessageUtil.sendError(player, "You already have a teleport in progress!");
            return;
        }
        
        // Close GUI and start teleport
        player.closeInventory();
        
        // The delay manager receives the key home- plus the name. Its callback converts the stored
        // home to a Bukkit location only when run, so the null check reflects the world at that
        // moment.
        plugin.getTeleportDelayManager().startTeleport(player, "home-" + homeName, () -> {
            Location loc = location.toBukkitLocation();
            if (loc == null) {
                MessageUtil.sendError(player, "Invalid home location (world may not exist)");
                return;
            }
            // The message and the cooldown wait for the asynchronous teleport to succeed.
            player.teleportAsync(loc).thenAccept(teleported -> {
                if (!teleported) {
                    return;
                }
                MessageUtil.sendSuccess(player, "Teleported to " + homeName + "!");
                plugin.getCooldownManager().startHomeCooldown(player.getUniqueId(), homeName);
            });
        });
    }
}
