package dev.vellelio.core.hardship;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.client.immersion.ClientAgeStatus;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.immersion.AgeStatus;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Runtime side of {@link GridLock}: decides whether a player's crafting grid is
 * locked and empties a locked grid back into the player's inventory. Creative
 * players, spectators and fake players are exempt.
 */
public final class GridLockService {

    private GridLockService() {}

    /** Registers the ground-craft listener on the shared game bus. */
    public static void register(IEventBus gameBus) {
        GroundCraft.register(gameBus);
    }

    /** True while the grid is locked in {@code s} (from the age snapshot). */
    public static boolean active(MinecraftServer s) {
        return GridLock.active(
                AgeStatus.current(AgeService.state(s).snapshot()),
                ServerConfig.gridLockUntil());
    }

    /**
     * Is {@code player}'s grid locked right now? On the server the age snapshot is
     * the authority; on the client the state shipped by the server
     * ({@link ClientAgeStatus#gridLock}) decides. False for a null player.
     */
    public static boolean locked(Player player) {
        if (player == null) return false;
        // Exemption is applied last, in GridLock.locks, so the age state is still read for exempt
        // players.
        boolean exempt = player.isCreative() || player.isSpectator() || player instanceof FakePlayer;
        boolean active;
        if (player.level().isClientSide()) {
            // ClientAgeStatus is read only when the physical side is the client.
            active = FMLEnvironment.dist.isClient() && ClientAgeStatus.gridLock();
        } else {
            MinecraftServer s = player.level().getServer();
            // Without a server there is no age snapshot, so the grid is treated as unlocked.
            active = s != null && active(s);
        }
        return GridLock.locks(active, exempt);
    }

    /**
     * The shared gate behind every mutation guard: while {@code owner}'s grid is
     * locked, empty {@code result} and, on the server, return whatever is still
     * seated in {@code grid} to their inventory. Returns true when the mutation must
     * be refused.
     */
    public static boolean refuseGridChange(Player owner, Container grid, Container result) {
        if (!locked(owner)) return false;
        // The result is cleared on both sides, so neither shows a craft from a locked grid.
        result.clearContent();
        // Only the server moves stacks into the inventory; the client side only refuses.
        if (!owner.level().isClientSide()) {
            int returned = 0;
            for (int i = 0; i < grid.getContainerSize(); i++) {
                ItemStack stack = grid.removeItemNoUpdate(i); // seats only: result already cleared above
                if (!stack.isEmpty()) {
                    owner.getInventory().placeItemBackInInventory(stack);
                    returned++;
                }
            }
            if (returned > 0) {
                VellelioCore.LOGGER.debug("Locked crafting grid of {}: {} stacks returned (hardship.gridLockUntilAge)",
                        owner.getGameProfile().getName(), returned);
            }
        }
        // The refusal follows the lock even when the grid was already empty.
        return true;
    }
}
