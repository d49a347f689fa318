// Stand-in for PlaceholderAPI: an expansion fills %<identifier>_<params>% for the server's "papi parse".
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        return Bukkit.getServer().registerExpansion(this);
    }
}
