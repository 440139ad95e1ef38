/*
 * Collects one line of text through an anvil's rename field, for either a home name or a player
 * search. open registers the object as a listener, raises the player's level if it is below 1, and
 * shows an anvil holding a paper named with the default text. onPrepareAnvil mirrors the typed
 * text into a name tag result, onInventoryClick accepts a click on that result, and
 * onInventoryClose handles any other exit. Both exit paths unregister the listener and restore the
 * saved level and experience, then run the callback or cancel action two ticks later.
 */
package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;

import java.util.Arrays;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Anvil-based input GUI for text input.
 */
public class AnvilInputGUI implements Listener {

    private final TP plugin;
    private final Player player;
    private final InputType inputType;
    private final Consumer<String> callback;
    /**
     * Optional; when null, a cancelled input reopens the main menu instead.
     */
    private final Runnable cancelCallback;

    public enum InputType {
        /**
         * The default text is also the initial paper name and is rejected as an answer.
         */
        HOME_NAME("Enter Home Name", "home"),
        PLAYER_SEARCH("Search Player", "player");

        private final String title;
        private final String defaultText;

        InputType(String title, String defaultText) {
            this.title = title;
            this.defaultText = defaultText;
        }

        public String getTitle() {
            return title;
        }

        public String getDefaultText() {
            return defaultText;
        }
    }

    /**
     * Set only when a result is accepted, so the close handler does not treat that close as a
     * cancel.
     */
    private boolean completed = false;
    /**
     * Lets unregisterListener act once even though both the click and close paths call it.
     */
    private boolean listenerUnregistered = false;
    private int originalLevel = 0;
    private float originalExp = 0;

    public AnvilInputGUI(TP plugin, Player player, InputType inputType, Consumer<String> callback) {
        this(plugin, player, inputType, callback, null);
    }

    public AnvilInputGUI(TP plugin, Player player, InputType inputType, Consumer<String> callback, Runnable cancelCallback) {
        this.plugin = plugin;
        this.player = player;
        this.inputType = inputType;
        this.callback = callback;
        this.cancelCallback = cancelCallback;
    }

    public void open() {
        // Register event listener
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // Set player level to allow anvil repair (needed for rename to work)
        originalLevel = player.getLevel();
        // Saved so restorePlayerExp can put back the exact values afterwards.
        originalExp = player.getExp();
        if (originalLevel < 1) {
            // Only players at level 0 are raised; anyone at level 1 or more keeps their own level
            // while typing.
            player.setLevel(30); // Set enough levels to bypass "too expensive"
        }

        // Create anvil inventory
        Inventory anvil = Bukkit.createInventory(player, InventoryType.ANVIL, inputType.getTitle());

        // Create input item
        ItemStack inputItem = new ItemStack(Material.PAPER);
        ItemMeta meta = inputItem.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(inputType.getDefaultText());
            meta.setLore(Arrays.asList(
                "§7Type your " + (inputType == InputType.HOME_NAME ? "home name" : "search query"),
                "§7in the text field above",
                "",
                "§eClick the result to confirm"
            ));
            inputItem.setItemMeta(meta);
        }

        // Slot 0 is the anvil's left input slot, so the paper's name fills the rename field.
        anvil.setItem(0, inputItem);

        // Open anvil GUI
        player.openInventory(anvil);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        // This listener receives anvil events for every player, so events for anyone else are
        // ignored.
        if (!event.getView().getPlayer().equals(player)) return;

        // Don't force item type - let player type freely
        AnvilInventory anvil = event.getInventory();
        String renameText = anvil.getRenameText();

        // With an empty rename field no result is set and the result slot stays empty.
        if (renameText != null && !renameText.isEmpty()) {
            // Create result item with entered text
            ItemStack result = new ItemStack(Material.NAME_TAG);
            ItemMeta meta = result.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§a" + renameText);
                if (inputType == InputType.HOME_NAME) {
                    meta.setLore(Arrays.asList(
                        "§7Home name: §e" + renameText,
                        "",
                        "§aClick to confirm"
                    ));
                } else {
                    meta.setLore(Arrays.asList(
                        "§7Search for: §e" + renameText,
                        "",
                        "§aClick to search"
                    ));
                }
                result.setItemMeta(meta);
            }
            event.setResult(result);

            // Set repair cost to 0 to avoid "too expensive" message
            anvil.setRepairCost(0);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getWhoClicked().equals(player)) return;
        if (!(event.getInventory() instanceof AnvilInventory anvil)) return;

        // Every click in an anvil by this player is cancelled, so neither the paper nor the result
        // can be taken out.
        event.setCancelled(true);

        // Check if clicking result slot (slot 2)
        if (event.getRawSlot() == 2) {
            String renameText = anvil.getRenameText();
            // Empty text, or text left equal to the default, is ignored and the anvil stays open.
            if (renameText != null && !renameText.isEmpty() && !renameText.equals(inputType.getDefaultText())) {
                completed = true;
                // The listener is removed before closing, so the close event fired by
                // closeInventory no longer reaches onInventoryClose; that is why the level is
                // restored explicitly right after.
                unregisterListener();
                player.closeInventory();
                // Restore player's original level and exp
                restorePlayerExp();

                // Apply callback
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Runs two ticks later, once the anvil has closed.
                    callback.accept(renameText);
                }, 2L);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!event.getPlayer().equals(player)) return;
        if (!(event.getInventory() instanceof AnvilInventory)) return;

        // Reached on any close not preceded by an accepted result, e.g. pressing Escape.
        unregisterListener();

        // Restore player's original level and exp
        restorePlayerExp();

        if (!completed) {
            // Player cancelled, return to previous menu
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (cancelCallback != null) {
                    cancelCallback.run();
                } else {
                    new MainMenuGUI(plugin, player).open();
                }
            }, 2L);
        }
    }

    /**
     * The synchronized flag check makes HandlerList.unregisterAll run once per instance.
     */
    private synchronized void unregisterListener() {
        if (!listenerUnregistered) {
            listenerUnregistered = true;
            HandlerList.unregisterAll(this);
        }
    }

    /**
     * Restore the player's original level and experience before using anvil GUI.
     */
    private void restorePlayerExp() {
        player.setLevel(originalLevel);
        player.setExp(originalExp);
    }
}
