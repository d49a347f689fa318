// Stand-in for the Paper API: a short list of item types, each with its stack size.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, DIRT, COBBLESTONE, OAK_LOG, COAL, IRON_INGOT, GOLD_INGOT, EMERALD, DIAMOND,
    NETHERITE_INGOT, BREAD, GOLDEN_APPLE, EXPERIENCE_BOTTLE, PAPER, BOOK, ENDER_PEARL(16),
    IRON_SWORD(1), DIAMOND_SWORD(1), NETHERITE_SWORD(1), DIAMOND_PICKAXE(1), ELYTRA(1),
    POTION(1), SPLASH_POTION(1), LINGERING_POTION(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    /**
     * legacyName is ignored here, unlike Paper, which also tries legacy names when it is true.
     */
    public static Material matchMaterial(String name, boolean legacyName) {
        String key = name.toUpperCase(Locale.ENGLISH).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
