// Stand-in for the Paper API: an online player; what it is sent is printed by the stand-in server.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends OfflinePlayer implements CommandSender {
    private final World world;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private Inventory openInventory;

    public Player(String name, World world) {
        super(name, offlineUuid(name));
        this.world = world;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + getName() + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // The permission is ignored and only op status counts, unlike Paper, which checks the
        // named permission.
        return Bukkit.getServer().isOp(getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        Bukkit.getServer().print("[" + getName() + " opened] " + inventory.getTitle() + " (" + inventory.getSize() + " slots)");
    }

    public void closeInventory() {
        openInventory = null;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        // Always the same spot here, unlike Paper, which gives the player's current position.
        return new Location(world, 0, 64, 0);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String where = position == ChatMessageType.ACTION_BAR ? " action bar] " : "] ";
            Bukkit.getServer().print("[" + getName() + where + BaseComponent.toPlainText(components));
        }
    }
}
