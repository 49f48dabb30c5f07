package dev.vellelio.core.hardship;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.client.immersion.ClientAgeStatus;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.immersion.AgeStatus;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * {@code hardship.inventoryRows} from the server side: the hotbar always stays, the locked rows
 * are emptied. The sweep runs on login, respawn and every 20 ticks on every player.
 * Creative, spectator and fake players stay exempt, as with {@code hardship.toolRuleUntilAge}.
 */
public final class InventoryRowsService {

    /** Interval between two periodic sweeps, in ticks. */
    static final int SWEEP_TICKS = 20;

    private InventoryRowsService() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(InventoryRowsService::onLoggedIn);
        gameBus.addListener(InventoryRowsService::onRespawn);
        gameBus.addListener(InventoryRowsService::onPlayerTick);
    }

    /** Open rows of every player, computed from the world's current age. */
    public static int worldRows(MinecraftServer s) {
        return InventoryRows.rows(AgeStatus.current(AgeService.state(s).snapshot()), ServerConfig::inventoryRows);
    }

    /**
     * Open rows of {@code player}; all 3 for no player or an exempt one. Sided like
     * {@link ToolRuleService#active}: clients read the replicated value, the server the world.
     */
    public static int openRows(Player player) {
        // A null or exempt player gets all 3 rows open, so sweep() returns 0 for them without
        // touching the inventory.
        if (player == null) return 3;
        boolean exempt = player.isCreative() || player.isSpectator() || player instanceof FakePlayer;
        if (exempt) return 3;
        if (player.level().isClientSide()) {
            // ClientAgeStatus is read only on the physical client. Any other client-side level
            // reports all rows open.
            return FMLEnvironment.dist.isClient()
                    ? ClientAgeStatus.inventoryRows()
                    : 3;
        }
        MinecraftServer s = player.level().getServer();
        return s == null ? 3 : worldRows(s);
    }

    /** Whether a slot index of the player inventory lies in a locked row. */
    public static boolean locked(Player player, int index) {
        // Hotbar slots 0–8 are never locked. Indices from InventoryRows.firstOpen(0) on are never
        // locked either, whatever the open row count.
        return index >= 9
                && index < InventoryRows.firstOpen(0)
                && InventoryRows.locked(index, openRows(player));
    }

    /** Whether {@code slot} is a locked slot of a player inventory. */
    public static boolean lockedSlot(Slot slot) {
        return slot.container instanceof Inventory inv && locked(inv.player, slot.getContainerSlot());
    }

    /**
     * Moves every stack that lies in a locked row into the free space of the inventory,
     * whatever does not fit drops in front of the player. Returns the number of stacks moved;
     * 0 if all rows are open or the player is exempt.
     */
    public static int sweep(ServerPlayer player) {
        int open = openRows(player);
        // With 3 or more rows open no slot lies in a locked row.
        if (open >= 3) return 0;
        Inventory inv = player.getInventory();
        int moved = 0;
        // Slots 9 up to firstOpen(open) are the locked ones for this row count.
        for (int i = 9; i < InventoryRows.firstOpen(open); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            // The slot is emptied before the stack moves, so the item ends up in one place only:
            // an open slot, the ground, or both when split.
            inv.setItem(i, ItemStack.EMPTY);
            // Into the open slots only (add() would fill the first empty one, locked or not); the remainder drops.
            for (int j = 0; j < Inventory.INVENTORY_SIZE && !stack.isEmpty(); j++) {
                ItemStack there = inv.getItem(j);
                if (InventoryRows.locked(j, open)) continue;
                if (there.isEmpty()) {
                    inv.setItem(j, stack.copyAndClear());
                } else if (ItemStack.isSameItemSameComponents(there, stack)) {
                    // Merges stop at the max stack size. Example: 40 arriving onto 50 with max 64
                    // moves 14 and leaves 26 to go on.
                    int n = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                    there.grow(n);
                    stack.shrink(n);
                }
            }
            if (!stack.isEmpty()) {
                ItemEntity dropped = player.drop(stack, false, false);
                // Dropped stacks never despawn.
                if (dropped != null) dropped.setUnlimitedLifetime();
            }
            // This counts stacks taken out of locked slots, including those dropped wholly or in
            // part.
            moved++;
        }
        if (moved > 0) {
            VellelioCore.LOGGER.debug("{}: {} stacks moved out of locked inventory rows (hardship.inventoryRows)",
                    player.getGameProfile().getName(), moved);
        }
        return moved;
    }

    /** Sweeps every online player. */
    public static void sweepAll(MinecraftServer s) {
        // A null player list means there is nobody to sweep.
        if (s.getPlayerList() == null) return;
        for (ServerPlayer p : s.getPlayerList().getPlayers()) sweep(p);
    }

    static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sweep(p);
    }

    static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sweep(p);
    }

    static void onPlayerTick(PlayerTickEvent.Post event) {
        // Each player sweeps once every 20 of its own ticks, so players who joined at different
        // ticks sweep on different ticks.
        if (event.getEntity() instanceof ServerPlayer p && p.tickCount % SWEEP_TICKS == 0) sweep(p);
    }
}
