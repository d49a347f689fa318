// Stand-in for the Paper API: a world that only reports the items dropped in it.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("[" + name + "] dropped " + item + " at " + location.x() + ", " + location.y() + ", " + location.z());
    }
}
