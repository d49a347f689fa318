/*
 * bootstrap starts no metrics; it only writes a fine-level log line saying they are disabled.
 */
package com.galnera.util.bstats;

import com.galnera.GalneRa;

public class BStatsBootstrap {
    private final GalneRa plugin;

    public BStatsBootstrap(GalneRa plugin) {
        this.plugin = plugin;
    }

    public void bootstrap() {
        plugin.getLogger().fine("bStats metrics are disabled in this build.");
    }
}
