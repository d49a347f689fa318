/*
 * Holds one reward: its id, a seconds value, display and message text, the item stacks to give and
 * command strings. All fields are final and set once in the constructor.
 */
package com.galnera.rewards;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class RewardDefinition {
    private final String id;
    private final long timeSeconds;
    private final String display;
    private final String message;
    private final List<ItemStack> items;
    private final List<String> commands;

    public RewardDefinition(String id, long timeSeconds, String display, String message, List<ItemStack> items, List<String> commands) {
        this.id = id;
        this.timeSeconds = timeSeconds;
        this.display = display;
        this.message = message;
        // Both lists are kept as passed, not copied, so later edits to them, or to the lists the
        // getters return, change this reward.
        this.items = items;
        this.commands = commands;
    }

    public String id() {
        return id;
    }

    public long timeSeconds() {
        return timeSeconds;
    }

    public String display() {
        return display;
    }

    public String message() {
        return message;
    }

    public List<ItemStack> items() {
        return items;
    }

    public List<String> commands() {
        return commands;
    }
}
