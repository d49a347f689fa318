/*
 * Selects which source ItemFactory.create builds a reward item from.
 */
package com.galnera.rewards;

public enum ItemType {
    VANILLA,
    ITEMADDER,
    ORAXEN
}
