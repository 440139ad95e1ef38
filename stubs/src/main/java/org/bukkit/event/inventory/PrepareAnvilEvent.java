// Stand-in for the Paper API (stubs/): an anvil works out its result from what was typed.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends InventoryEvent {
    public PrepareAnvilEvent(InventoryView view) {
        super(view);
    }

    @Override
    public AnvilInventory getInventory() {
        return (AnvilInventory) super.getInventory();
    }

    /** Puts the result in the anvil's output slot. */
    public void setResult(ItemStack result) {
        getInventory().setItem(2, result);
    }
}
