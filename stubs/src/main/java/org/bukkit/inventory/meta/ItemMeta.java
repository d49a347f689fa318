// Stand-in for the Paper API: an item's name, lore and enchantments.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<String, Object> enchantments = new LinkedHashMap<>();

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    /**
     * ignoreLevelRestriction is ignored and true comes back only for a new enchantment, unlike
     * Paper, which enforces the level cap when it is false and reports any level change.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchantments.put(enchantment.name(), level) == null;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) {
            map.put("name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (!enchantments.isEmpty()) {
            map.put("enchantments", new LinkedHashMap<>(enchantments));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public void deserialize(Map<?, ?> map) {
        displayName = (String) map.get("name");
        lore = (List<String>) map.get("lore");
        if (map.get("enchantments") instanceof Map<?, ?> saved) {
            enchantments = new LinkedHashMap<>((Map<String, Object>) saved);
        }
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchantments = new LinkedHashMap<>(enchantments);
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
