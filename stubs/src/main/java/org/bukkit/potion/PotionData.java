// Stand-in for the Paper API: a base potion, extended and/or upgraded.
package org.bukkit.potion;

public record PotionData(PotionType type, boolean extended, boolean upgraded) {
}
