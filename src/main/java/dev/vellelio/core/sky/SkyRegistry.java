/*
 * Registers the sky layer's blocks, items, block entity type, sounds and loot condition type under
 * the "vellelio" namespace, and places the items in creative tabs. Five deferred registers are
 * filled by the static field initializers when the class loads. register(modBus) then hooks those
 * registers to the mod bus and subscribes the tab listener. Suppliers that call
 * STARFALL_CORE.get(), used by the core item and the block entity type, only run during
 * registration, after the block itself exists. items() and blocks() give fixed lists of the
 * holders for code that needs to walk them all.
 */
package dev.vellelio.core.sky;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registrations for the sky layer: blocks, items, block entities, sounds and
 * loot conditions, plus their creative tab placement.
 */
public final class SkyRegistry {
    /**
     * Only static members are used, so instances are not allowed.
     */
    private SkyRegistry() {
    }

    /**
     * Every register uses the same namespace, so each entry's id is "vellelio:<name>". Entries are
     * added by the field initializers below, which run before register(modBus) can hand the
     * registers to the bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vellelio");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "vellelio");
    public static final DeferredRegister<net.minecraft.world.level.storage.loot.predicates.LootItemConditionType> LOOT_CONDITIONS =
            DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, "vellelio");

    /**
     * strength(2.5f, 9.0f) sets the destroy time to 2.5 and the explosion resistance to 9.0.
     * requiresCorrectToolForDrops means the block drops nothing unless it is mined with a suitable
     * tool.
     */
    public static final DeferredBlock<Block> SKY_ROCK = BLOCKS.register("sky_rock", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .instrument(NoteBlockInstrument.BASEDRUM).strength(2.5f, 9.0f)
                    .requiresCorrectToolForDrops().sound(SoundType.BASALT)));
    public static final DeferredBlock<Block> METEORITE = BLOCKS.register("meteorite", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN)
                    .instrument(NoteBlockInstrument.BASEDRUM).strength(5.0f, 12.0f)
                    .requiresCorrectToolForDrops().sound(SoundType.ANCIENT_DEBRIS)));
    public static final DeferredBlock<Block> STARSTEEL_METEORITE = BLOCKS.register("starsteel_meteorite", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .instrument(NoteBlockInstrument.BASEDRUM).strength(6.0f, 12.0f)
                    .requiresCorrectToolForDrops().sound(SoundType.ANCIENT_DEBRIS)));

    // The starfall core; gives full light while hot.
    public static final DeferredBlock<StarfallCoreBlock> STARFALL_CORE = BLOCKS.register("starfall_core",
            () -> new StarfallCoreBlock(
                    BlockBehaviour.Properties.of().mapColor(MapColor.FIRE)
                            .instrument(NoteBlockInstrument.BASEDRUM).strength(6.0f, 12.0f)
                            .requiresCorrectToolForDrops().sound(SoundType.ANCIENT_DEBRIS)
                            .lightLevel(s -> s.getValue(StarfallCoreBlock.HOT) ? 15 : 0)));

    // Compressed storage blocks.
    public static final DeferredBlock<Block> METEORIC_IRON_BLOCK = BLOCKS.register("meteoric_iron_block", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                    .instrument(NoteBlockInstrument.IRON_XYLOPHONE).strength(5.0f, 6.0f)
                    .requiresCorrectToolForDrops().sound(SoundType.METAL)));
    /**
     * Same hardness and resistance as the meteoric iron block; only the map colour and the sound
     * type differ.
     */
    public static final DeferredBlock<Block> STARSTEEL_BLOCK = BLOCKS.register("starsteel_block", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .instrument(NoteBlockInstrument.IRON_XYLOPHONE).strength(5.0f, 6.0f)
                    .requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK)));

    /**
     * registerSimpleBlockItem creates a plain BlockItem with default properties, under the same
     * name as its block.
     */
    public static final DeferredItem<BlockItem> SKY_ROCK_ITEM = ITEMS.registerSimpleBlockItem("sky_rock", SKY_ROCK);
    public static final DeferredItem<BlockItem> METEORITE_ITEM = ITEMS.registerSimpleBlockItem("meteorite", METEORITE);
    public static final DeferredItem<BlockItem> STARSTEEL_METEORITE_ITEM =
            ITEMS.registerSimpleBlockItem("starsteel_meteorite", STARSTEEL_METEORITE);
    /**
     * Registered by hand rather than through registerSimpleBlockItem so the item can carry
     * UNCOMMON rarity. The block is resolved inside the supplier because the block holder is only
     * filled once block registration has run.
     */
    public static final DeferredItem<BlockItem> STARFALL_CORE_ITEM = ITEMS.register("starfall_core",
            () -> new BlockItem(STARFALL_CORE.get(), new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<BlockItem> METEORIC_IRON_BLOCK_ITEM =
            ITEMS.registerSimpleBlockItem("meteoric_iron_block", METEORIC_IRON_BLOCK);
    public static final DeferredItem<BlockItem> STARSTEEL_BLOCK_ITEM =
            ITEMS.registerSimpleBlockItem("starsteel_block", STARSTEEL_BLOCK);

    /**
     * Plain items with default properties and no special behaviour.
     */
    public static final DeferredItem<Item> METEORIC_IRON_CHUNK = ITEMS.registerSimpleItem("meteoric_iron_chunk");
    public static final DeferredItem<Item> METEORIC_IRON_INGOT = ITEMS.registerSimpleItem("meteoric_iron_ingot");
    public static final DeferredItem<Item> METEORIC_IRON_DOUBLE_INGOT =
            ITEMS.registerSimpleItem("meteoric_iron_double_ingot");
    public static final DeferredItem<Item> METEORIC_IRON_SHEET = ITEMS.registerSimpleItem("meteoric_iron_sheet");
    public static final DeferredItem<Item> METEORIC_IRON_ROD = ITEMS.registerSimpleItem("meteoric_iron_rod");

    /**
     * The starsteel items get UNCOMMON rarity, so their names show in a different colour from the
     * meteoric iron items.
     */
    public static final DeferredItem<Item> STARSTEEL_CHUNK =
            ITEMS.registerSimpleItem("starsteel_chunk", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> STARSTEEL_INGOT =
            ITEMS.registerSimpleItem("starsteel_ingot", new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * The builder ties the type to StarfallCoreBlockEntity's constructor and to the one block it
     * may sit on. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StarfallCoreBlockEntity>> STARFALL_CORE_BE =
            BLOCK_ENTITIES.register("starfall_core", () -> BlockEntityType.Builder
                    .of(StarfallCoreBlockEntity::new, STARFALL_CORE.get()).build(null));

    /**
     * Each sound id matches its registry name, e.g. "starfall.impact" becomes
     * vellelio:starfall.impact.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> STARFALL_IMPACT = sound("starfall.impact");
    public static final DeferredHolder<SoundEvent, SoundEvent> STARFALL_DISTANT = sound("starfall.distant");

    /**
     * Wraps StarfallHotCondition.CODEC so that loot tables can decode conditions of type
     * vellelio:starfall_hot.
     */
    public static final DeferredHolder<net.minecraft.world.level.storage.loot.predicates.LootItemConditionType,
            net.minecraft.world.level.storage.loot.predicates.LootItemConditionType> STARFALL_HOT =
            LOOT_CONDITIONS.register("starfall_hot",
                    () -> new net.minecraft.world.level.storage.loot.predicates.LootItemConditionType(
                            StarfallHotCondition.CODEC));

    /** Every item registered here. */
    public static List<DeferredItem<? extends Item>> items() {
        // Immutable and in declaration order; a new item field must be added here by hand or this
        // list will miss it.
        return List.of(SKY_ROCK_ITEM, METEORITE_ITEM, STARSTEEL_METEORITE_ITEM, STARFALL_CORE_ITEM,
                METEORIC_IRON_BLOCK_ITEM, STARSTEEL_BLOCK_ITEM,
                METEORIC_IRON_CHUNK, METEORIC_IRON_INGOT, METEORIC_IRON_DOUBLE_INGOT,
                METEORIC_IRON_SHEET, METEORIC_IRON_ROD, STARSTEEL_CHUNK, STARSTEEL_INGOT);
    }

    /** Every block registered here. */
    public static List<DeferredBlock<? extends Block>> blocks() {
        // Immutable and in declaration order; like items(), it only stays complete if new block
        // fields are added here.
        return List.of(SKY_ROCK, METEORITE, STARSTEEL_METEORITE, STARFALL_CORE,
                METEORIC_IRON_BLOCK, STARSTEEL_BLOCK);
    }

    /**
     * A variable-range event's audible distance grows with the volume it is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("vellelio", name)));
    }

    /**
     * Each register creates its entries when the bus fires its registry events, and the listener
     * runs every time a creative tab's contents are built.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        SOUNDS.register(modBus);
        LOOT_CONDITIONS.register(modBus);
        modBus.addListener(SkyRegistry::creativeTab);
    }

    /**
     * Called once per tab; the checks are independent, and items are only added for the four tabs
     * named here.
     */
    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(SKY_ROCK_ITEM);
            event.accept(METEORIC_IRON_BLOCK_ITEM);
            event.accept(STARSTEEL_BLOCK_ITEM);
        }
        if (event.getTabKey() == CreativeModeTabs.NATURAL_BLOCKS) {
            event.accept(METEORITE_ITEM);
            event.accept(STARSTEEL_METEORITE_ITEM);
        }
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            // The seven crafting materials go in declaration order: the meteoric iron chain first,
            // then the starsteel ones.
            for (DeferredItem<Item> item : List.of(METEORIC_IRON_CHUNK, METEORIC_IRON_INGOT,
                    METEORIC_IRON_DOUBLE_INGOT, METEORIC_IRON_SHEET, METEORIC_IRON_ROD,
                    STARSTEEL_CHUNK, STARSTEEL_INGOT)) {
                event.accept(item);
            }
        }
        // The starfall core item only appears in the operator tab, and only when the event reports
        // that the viewer has permissions.
        if (event.getTabKey() == CreativeModeTabs.OP_BLOCKS && event.hasPermissions()) {
            event.accept(STARFALL_CORE_ITEM);
        }
    }
}
