// Stand-in for the Paper API (stubs/): the kinds of inventory the plug-in creates.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, ANVIL, PLAYER
}
