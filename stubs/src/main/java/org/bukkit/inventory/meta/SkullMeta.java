// Stand-in for the Paper API (stubs/): a player head's meta, which names whose head it is.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {
    private Player owningPlayer;

    public Player getOwningPlayer() {
        return owningPlayer;
    }

    public boolean setOwningPlayer(Player owner) {
        this.owningPlayer = owner;
        return true;
    }
}
