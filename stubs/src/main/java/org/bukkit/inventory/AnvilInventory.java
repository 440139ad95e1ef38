// Stand-in for the Paper API (stubs/): an anvil's three slots with the text typed into it.
package org.bukkit.inventory;

public class AnvilInventory extends Inventory {
    private String renameText;
    private int repairCost;

    public AnvilInventory(InventoryHolder holder, String title) {
        super(holder, 3, title);
    }

    public String getRenameText() {
        return renameText;
    }

    public void setRenameText(String renameText) {
        this.renameText = renameText;
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int repairCost) {
        this.repairCost = repairCost;
    }
}
