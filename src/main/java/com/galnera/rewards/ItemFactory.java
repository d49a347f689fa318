/*
 * Turns a RewardItem into an ItemStack, choosing the source by its type. A vanilla material gets
 * name, lore, enchantments and potion settings applied, while ItemsAdder and Oraxen items are
 * fetched by reflection. Each path returns null when it cannot build the item, so callers must
 * handle a null stack. Potion bases are also set by reflection, so the same code runs whether the
 * server offers PotionData or setBasePotionType.
 */
package com.galnera.rewards;

import com.galnera.GalneRa;
import com.galnera.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

public class ItemFactory {
    private final GalneRa plugin;

    public ItemFactory(GalneRa plugin) {
        this.plugin = plugin;
    }

    public ItemStack create(RewardItem rewardItem) {
        return switch (rewardItem.type()) {
            case VANILLA -> createVanilla(rewardItem);
            case ITEMADDER -> createItemsAdder(rewardItem);
            case ORAXEN -> createOraxen(rewardItem);
            default -> null;
        };
    }

    private ItemStack createVanilla(RewardItem rewardItem) {
        // The true flag lets matchMaterial also accept legacy material names; an unknown id yields
        // null.
        Material material = Material.matchMaterial(rewardItem.id(), true);
        if (material == null) {
            return null;
        }
        // Amounts below 1, such as 0 or -5, become 1; larger amounts pass through unchanged.
        ItemStack stack = new ItemStack(material, Math.max(1, rewardItem.amount()));
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            if (rewardItem.name() != null) {
                meta.setDisplayName(ColorUtil.colorize(rewardItem.name()));
            }
            if (rewardItem.lore() != null && !rewardItem.lore().isEmpty()) {
                List<String> lore = new ArrayList<>();
                for (String line : rewardItem.lore()) {
                    lore.add(ColorUtil.colorize(line));
                }
                meta.setLore(lore);
            }
            if (rewardItem.enchantments() != null) {
                for (String entry : rewardItem.enchantments()) {
                    // Entries read name:level, so sharpness:3 gives minecraft:sharpness at level
                    // 3, and unbreaking or unbreaking:x gives level 1. Names with no matching
                    // enchantment are skipped.
                    String[] split = entry.split(":");
                    if (split.length < 1) {
                        continue;
                    }
                    String enchName = split[0].trim().toLowerCase(Locale.ENGLISH);
                    int level = split.length > 1 ? parseInt(split[1].trim(), 1) : 1;
                    Enchantment ench = Enchantment.getByKey(NamespacedKey.minecraft(enchName));
                    if (ench != null) {
                        // The true argument ignores the level cap, so levels above the vanilla
                        // maximum are kept.
                        meta.addEnchant(ench, level, true);
                    }
                }
            }
            if (meta instanceof PotionMeta potionMeta && rewardItem.potion() != null) {
                PotionType baseType;
                try {
                    baseType = PotionType.valueOf(rewardItem.potion().baseType().toUpperCase(Locale.ENGLISH));
                } catch (IllegalArgumentException ex) {
                    // An unknown base type name falls back to a water potion rather than failing
                    // the item.
                    baseType = PotionType.WATER;
                }
                // Without PotionData support, fall back to setBasePotionType via reflection
                if (!applyPotionData(potionMeta, baseType, rewardItem.potion().extended(), rewardItem.potion().upgraded())) {
                    try {
                        potionMeta.getClass().getMethod("setBasePotionType", PotionType.class).invoke(potionMeta, baseType);
                    } catch (Exception ignored) {
                    }
                }
            }
            // getItemMeta hands out a copy, so the edits take effect only once the meta is set
            // back on the stack.
            stack.setItemMeta(meta);
        }
        return stack;
    }

    private ItemStack createItemsAdder(RewardItem rewardItem) {
        if (!Bukkit.getPluginManager().isPluginEnabled("ItemsAdder")) {
            return null;
        }
        try {
            // The class is loaded by name, so the factory has no compile-time dependency on
            // ItemsAdder. An unknown id or any reflection failure ends in null.
            Class<?> clazz = Class.forName("dev.lone.itemsadder.api.CustomStack");
            Object instance = clazz.getMethod("getInstance", String.class).invoke(null, rewardItem.id());
            if (instance == null) {
                return null;
            }
            ItemStack stack = (ItemStack) clazz.getMethod("getItemStack").invoke(instance);
            stack.setAmount(Math.max(1, rewardItem.amount()));
            return stack;
        } catch (Exception ignored) {
            return null;
        }
    }

    private ItemStack createOraxen(RewardItem rewardItem) {
        if (!Bukkit.getPluginManager().isPluginEnabled("Oraxen")) {
            return null;
        }
        try {
            // getItemById yields a builder and build() creates the stack; a null builder returns
            // null.
            Class<?> clazz = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
            Object builder = clazz.getMethod("getItemById", String.class).invoke(null, rewardItem.id());
            if (builder == null) {
                return null;
            }
            ItemStack stack = (ItemStack) builder.getClass().getMethod("build").invoke(builder);
            stack.setAmount(Math.max(1, rewardItem.amount()));
            return stack;
        } catch (Exception ignored) {
            return null;
        }
    }

    private int parseInt(String input, int fallback) {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /**
     * Returns true only when the PotionData class, its three-argument constructor and
     * setBasePotionData all resolve and run. Any failure returns false so the caller can fall
     * back.
     */
    private boolean applyPotionData(PotionMeta meta, PotionType baseType, boolean extended, boolean upgraded) {
        try {
            Class<?> potionDataClass = Class.forName("org.bukkit.potion.PotionData");
            Object potionData = potionDataClass.getConstructor(PotionType.class, boolean.class, boolean.class)
                    .newInstance(baseType, extended, upgraded);
            meta.getClass().getMethod("setBasePotionData", potionDataClass).invoke(meta, potionData);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
