// Stand-in for the Paper API: a namespace and key such as minecraft:sharpness.
package org.bukkit;

/**
 * No character check here, unlike Bukkit, which rejects invalid keys.
 */
public record NamespacedKey(String namespace, String key) {
    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }
}
