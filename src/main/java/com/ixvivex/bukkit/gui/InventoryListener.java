package com.ixvivex.bukkit.gui;

import com.ixvivex.bukkit.TP;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * Global inventory listener for GUI management
 * Intercepts all inventory clicks and routes to BaseGUI handlers
 */
public class InventoryListener implements Listener {
    
    private final TP plugin;
    private final Map<UUID, BaseGUI> openGUIs = new HashMap<>();
    
    public InventoryListener(TP plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Register an open GUI for a player
     */
    public void registerGUI(UUID playerUUID, BaseGUI gui) {
        openGUIs.put(playerUUID, gui);
    }
    
    /**
     * Unregister a GUI when closed
     */
    public void unregisterGUI(UUID playerUUID) {
        openGUIs.remove(playerUUID);
    }
    
    /**
     * Get active GUI for a player
     */
    public BaseGUI getActiveGUI(UUID playerUUID) {
        return openGUIs.get(playerUUID);
    }
    
    /**
     * Check if inventory belongs to BaseGUI
     */
    private boolean isOurGUI(Inventory inventory) {
        // Routing relies on the inventory holder being a BaseGUI, not on the openGUIs map.
        return inventory != null && inventory.getHolder() instanceof BaseGUI;
    }
    
    /**
     * Handle inventory clicks (HIGHEST priority)
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        // HIGHEST leaves only MONITOR after this handler, so lower-priority plugins cannot undo
        // the cancel. ignoreCancelled=false makes it run even if another plugin cancelled first.
        Inventory topInv = event.getView().getTopInventory();
        
        // IMMEDIATE: Check if it's our GUI
        if (!isOurGUI(topInv)) {
            return;
        }
        
        BaseGUI gui = (BaseGUI) topInv.getHolder();
        
        // CRITICAL: Block EVERYTHING immediately
        event.setCancelled(true);
        event.setResult(Event.Result.DENY);
        
        // Get what inventory was clicked
        Inventory clickedInv = event.getClickedInventory();
        // Cancelling before this point also covers shift-clicks from the player's inventory and
        // clicks outside the window (null). When the top inventory is clicked, getSlot equals the
        // GUI's own slot index.
        if (clickedInv == null) {
            return;
        }
        
        // If clicked in TOP inventory (our GUI): Handle the click
        if (clickedInv.equals(topInv)) {
            // Handle the click
            gui.handleClick(event.getSlot(), event.getCurrentItem());
            return;
        }
        
        // If clicked in BOTTOM inventory (player's own): BLOCKED (already cancelled above)
        // No additional action needed, event is already cancelled
    }
    
    /**
     * Block drag events INSTANTLY at HIGHEST priority
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        // Any drag is cancelled while a GUI is on top, even one that covers only the player's own
        // slots.
        Inventory topInv = event.getView().getTopInventory();
        
        // If it's our GUI, cancel INSTANTLY
        if (isOurGUI(topInv)) {
            event.setCancelled(true);
            event.setResult(Event.Result.DENY);
        }
    }
    
    /**
     * Handle inventory close - unregister GUI
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Removes the entry on every inventory close, whether or not it was a GUI.
        UUID playerUUID = event.getPlayer().getUniqueId();
        openGUIs.remove(playerUUID);
    }
}
