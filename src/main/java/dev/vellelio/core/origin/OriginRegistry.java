/*
 * Declares The Origin's dimension key and registers, under the "vellelio" namespace, the arena
 * altar block and the block item that places it. The deferred registers hold both entries until
 * register attaches them to the mod bus. Both entries are built by suppliers, so the
 * ARENA_ALTAR.get() call inside the item's factory only runs when items are registered, which
 * happens after blocks.
 */
package dev.vellelio.core.origin;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Origin's dimension key, the arena altar block and the altar's item.
 */
public final class OriginRegistry {
    /** The Origin, the dimension of the finale. */
    public static final ResourceKey<Level> ORIGIN = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("vellelio", "origin"));

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");

    /**
     * Besides resisting mining and explosions, the altar gives light level 15 while its ACTIVE
     * property is set and 6 otherwise, drops nothing, and cannot be moved by pistons because of
     * PushReaction.BLOCK.
     */
    public static final DeferredBlock<ArenaAltarBlock> ARENA_ALTAR = BLOCKS.register("arena_altar", () -> new ArenaAltarBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(-1.0F, 3_600_000.0F) // the arena's altars cannot be mined
                    .noLootTable()
                    .sound(SoundType.LODESTONE)
                    .lightLevel(s -> s.getValue(ArenaAltarBlock.ACTIVE) ? 15 : 6)
                    .pushReaction(PushReaction.BLOCK)));

    /** The altar's item, what picking an arena altar gives. */
    public static final DeferredItem<BlockItem> ORIGIN_ALTAR_ITEM = ITEMS.register("origin_altar",
            () -> new BlockItem(ARENA_ALTAR.get(), new Item.Properties().rarity(Rarity.EPIC)));

    private OriginRegistry() {}

    /**
     * Must be called with the mod event bus while the mod is being set up; until then the deferred
     * block and item stay unregistered and cannot be read.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
