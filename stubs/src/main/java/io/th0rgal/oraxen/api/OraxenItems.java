// Stand-in for Oraxen: hands out a builder for any item id.
package io.th0rgal.oraxen.api;

import io.th0rgal.oraxen.items.ItemBuilder;

public class OraxenItems {
    public static ItemBuilder getItemById(String id) {
        return new ItemBuilder(id);
    }
}
