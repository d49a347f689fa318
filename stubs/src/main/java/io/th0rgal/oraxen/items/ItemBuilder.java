// Stand-in for Oraxen: builds a custom item as a plain item named after its id.
package io.th0rgal.oraxen.items;

import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

public class ItemBuilder {
    private final String id;

    public ItemBuilder(String id) {
        this.id = id;
    }

    public ItemStack build() {
        return StandInServer.customItem(id);
    }
}
