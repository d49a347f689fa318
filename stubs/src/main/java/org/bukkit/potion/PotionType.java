// Stand-in for the Paper API: a short list of base potions.
package org.bukkit.potion;

public enum PotionType {
    WATER, AWKWARD, SPEED, SLOWNESS, STRENGTH, WEAKNESS, HEALING, HARMING, REGENERATION, POISON, FIRE_RESISTANCE,
    NIGHT_VISION, INVISIBILITY, LUCK
}
