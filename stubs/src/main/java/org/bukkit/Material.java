// Stand-in for the Paper server API (stubs/, see README): only what DragonBuff and its tests call.
package org.bukkit;

public enum Material {
    AIR, AMETHYST_SHARD, DIAMOND, EMERALD, NETHERITE_INGOT, GOLD_INGOT, IRON_INGOT, COPPER_INGOT, REDSTONE,
    LAPIS_LAZULI, QUARTZ, RESIN_BRICK, RESIN_CLUMP,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS, NETHERITE_PICKAXE;

    public boolean isAir() {
        return this == AIR;
    }
}
