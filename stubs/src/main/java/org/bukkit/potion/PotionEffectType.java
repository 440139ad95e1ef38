// Stand-in for the Paper API (stubs/): the effects the plug-in applies.
package org.bukkit.potion;

public enum PotionEffectType {
    WEAKNESS, SLOWNESS
}
