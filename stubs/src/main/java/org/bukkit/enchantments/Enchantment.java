// Stand-in for the Paper API: a short list of enchantments, found by their minecraft key.
package org.bukkit.enchantments;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    SHARPNESS, SMITE, KNOCKBACK, FIRE_ASPECT, LOOTING, EFFICIENCY, SILK_TOUCH, FORTUNE, UNBREAKING, MENDING,
    PROTECTION, FEATHER_FALLING, POWER, INFINITY;

    /**
     * Real enchantments missing from this list give null here.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment enchantment : values()) {
            if (key.namespace().equals("minecraft") && enchantment.name().equals(key.key().toUpperCase(Locale.ENGLISH))) {
                return enchantment;
            }
        }
        return null;
    }
}
