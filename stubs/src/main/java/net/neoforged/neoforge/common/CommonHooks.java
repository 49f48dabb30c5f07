// Stand-in for NeoForge's CommonHooks: the crafting player recipes may read.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Game hooks. */
public final class CommonHooks {
    private static final ThreadLocal<Player> CRAFTING_PLAYER = new ThreadLocal<>();

    private CommonHooks() {
    }

    /** Sets (or clears, with null) the player crafting right now on this thread. */
    public static void setCraftingPlayer(@Nullable Player player) {
        CRAFTING_PLAYER.set(player);
    }

    /** The player crafting right now on this thread, or null. */
    @Nullable
    public static Player getCraftingPlayer() {
        return CRAFTING_PLAYER.get();
    }
}
