package dev.vellelio.core.hardship;

import net.minecraft.world.entity.player.Player;

/**
 * Implemented by crafting menus: the menu names the player whose grid it shows,
 * and the lock verdict follows that player.
 */
public interface GridLockMenu {

    /** The grid's crafter, or null where there is none. */
    Player vellelio$gridOwner();

    /** Whether {@link #vellelio$gridOwner}'s grid is locked right now. */
    default boolean vellelio$gridLocked() {
        // A null owner reads as unlocked, since GridLockService.locked returns false for null.
        return GridLockService.locked(vellelio$gridOwner());
    }
}
