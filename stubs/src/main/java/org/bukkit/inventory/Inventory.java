// Stand-in for the Paper API: slots of items; added items fill similar stacks first, then empty slots.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index].clone();
            // Slots are taken in order, so an empty slot before a part-filled matching stack is
            // used first, unlike Paper, which tops up matching stacks before empty slots.
            for (int slot = 0; slot < contents.length && item.getAmount() > 0; slot++) {
                if (contents[slot] == null) {
                    contents[slot] = item.clone();
                    contents[slot].setAmount(0);
                }
                if (contents[slot].isSimilar(item)) {
                    int moved = Math.min(item.getAmount(), item.getType().getMaxStackSize() - contents[slot].getAmount());
                    contents[slot].setAmount(contents[slot].getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            if (item.getAmount() > 0) {
                leftover.put(index, item);
            }
        }
        return leftover;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public int getSize() {
        return contents.length;
    }

    public String getTitle() {
        return title;
    }
}
