/*
 * Builds the Wayshrine content in the vellelio namespace through five deferred registers, one for
 * each registry involved. Each entry is a supplier that NeoForge runs during that registry's
 * event, so no block, item or type is built when the class loads. Holders only resolve after
 * register has handed all five registers to the mod event bus. The stone item and the core block
 * entity call get on block holders inside their suppliers, which works because blocks are
 * registered before items and block entity types.
 */
package dev.vellelio.core.wayshrine;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the Wayshrine core and its block entity, the Wayshrine Stone block and item,
 * the stone's origin component and the sound of a Wayshrine being lit.
 */
public final class WayshrineRegistry {

    /**
     * Every register uses the same namespace, so ids come out as vellelio:wayshrine_core,
     * vellelio:wayshrine_stone and so on.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    /**
     * The item and the block both use the path wayshrine_stone; they live in separate registries,
     * so the ids do not clash.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vellelio");
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents("vellelio");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "vellelio");

    /** The pillar at the heart of every Wayshrine. */
    public static final DeferredBlock<WayshrineCoreBlock> CORE = BLOCKS.register("wayshrine_core", () -> new WayshrineCoreBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(-1.0F, 3_600_000.0F) // the core cannot be mined
                    .noLootTable()
                    .sound(SoundType.STONE)
                    .noOcclusion()
                    .lightLevel(s -> s.getValue(WayshrineCoreBlock.PHASE) == WayshrinePhase.LIT ? 12 : 0)
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * Hardness 2 and blast resistance 6 leave the stone mineable, unlike the core.
     */
    public static final DeferredBlock<WayshrineStoneBlock> STONE = BLOCKS.register("wayshrine_stone", () -> new WayshrineStoneBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.STONE)
                    .noOcclusion()));

    /**
     * STONE.get() must stay inside the supplier; called at class load, the block holder is still
     * unbound and get throws.
     */
    public static final DeferredItem<WayshrineStoneItem> STONE_ITEM = ITEMS.register("wayshrine_stone",
            () -> new WayshrineStoneItem(STONE.get(), new Item.Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant()));

    /**
     * Only blocks listed here, just the core, can host this entity type; build(null) registers it
     * with no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WayshrineCoreBlockEntity>> CORE_BE =
            BLOCK_ENTITIES.register("wayshrine_core",
                    () -> BlockEntityType.Builder.of(WayshrineCoreBlockEntity::new, CORE.get()).build(null));

    /** The Wayshrine a stone came from; persistent and network-synchronized. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<WayshrineOrigin>> ORIGIN =
            COMPONENTS.registerComponentType("origin", b -> b.persistent(WayshrineOrigin.CODEC)
                    .networkSynchronized(WayshrineOrigin.STREAM_CODEC));

    /**
     * The path must match the sound's entry in the vellelio sounds definition, or it plays
     * nothing; a variable-range event hears as far as its volume reaches.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LIT = SOUNDS.register("wayshrine.lit",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("vellelio", "wayshrine.lit")));

    /**
     * Only static holders, never instantiated.
     */
    private WayshrineRegistry() {}

    /**
     * Must run once on the mod bus before registry events fire; any register left out here leaves
     * its holders unbound and their get calls throw.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        COMPONENTS.register(modBus);
        SOUNDS.register(modBus);
    }
}
