// Stand-in for ItemsAdder: a custom item is a plain item named after its id.
package dev.lone.itemsadder.api;

import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

public class CustomStack {
    private final String id;

    private CustomStack(String id) {
        this.id = id;
    }

    public static CustomStack getInstance(String id) {
        return new CustomStack(id);
    }

    public ItemStack getItemStack() {
        return StandInServer.customItem(id);
    }
}
