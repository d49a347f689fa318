/*
 * Holds a potion's base type name plus its extended and upgraded flags. ItemFactory upper-cases
 * the name into a PotionType, defaulting to WATER, and passes the flags to PotionData.
 */
package com.galnera.rewards;

public class PotionDefinition {
    private final String baseType;
    private final boolean extended;
    private final boolean upgraded;

    public PotionDefinition(String baseType, boolean extended, boolean upgraded) {
        this.baseType = baseType;
        this.extended = extended;
        this.upgraded = upgraded;
    }

    public String baseType() {
        return baseType;
    }

    public boolean extended() {
        return extended;
    }

    public boolean upgraded() {
        return upgraded;
    }
}
