// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit.potion;

public enum PotionEffectType {
    ABSORPTION, BLINDNESS, INSTANT_DAMAGE, LEVITATION, REGENERATION, RESISTANCE, SLOWNESS, SPEED, STRENGTH,
    WEAKNESS, WITHER
}
