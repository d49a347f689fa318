/*
 * Describes one reward item before it is built. ItemFactory reads the type to pick a source and
 * the other fields to shape the stack.
 */
package com.galnera.rewards;

import java.util.List;

public class RewardItem {
    private final ItemType type;
    /**
     * For VANILLA this is a material name; for ITEMADDER and ORAXEN it is passed to that plugin's
     * lookup.
     */
    private final String id;
    private final int amount;
    /**
     * name, lore, enchantments and potion are applied only to vanilla items; custom items use just
     * id and amount.
     */
    private final String name;
    private final List<String> lore;
    private final List<String> enchantments;
    private final PotionDefinition potion;

    public RewardItem(ItemType type, String id, int amount, String name, List<String> lore, List<String> enchantments, PotionDefinition potion) {
        this.type = type;
        this.id = id;
        this.amount = amount;
        this.name = name;
        this.lore = lore;
        this.enchantments = enchantments;
        this.potion = potion;
    }

    public ItemType type() {
        return type;
    }

    public String id() {
        return id;
    }

    public int amount() {
        return amount;
    }

    public String name() {
        return name;
    }

    public List<String> lore() {
        return lore;
    }

    public List<String> enchantments() {
        return enchantments;
    }

    public PotionDefinition potion() {
        return potion;
    }
}
