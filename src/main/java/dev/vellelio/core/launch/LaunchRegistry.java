/*
 * Declares, under the "vellelio" namespace, the launch blocks, their block items and block entity
 * types, the loose launch items, two data components and a criterion trigger, all as deferred
 * holders that resolve only when the game's registries fire. register attaches each deferred
 * register and two listeners to the mod event bus. The capability listener lets the control expose
 * its item and fluid handlers and lets each port relay the same handlers from its control. The
 * creative-tab listener puts the three block items among functional blocks and the other items
 * among ingredients.
 */
package dev.vellelio.core.launch;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registrations for the launch system: three blocks (control, cradle, port) and their block entities, the probe item,
 * the Probe advancement trigger, the launch modules and materials, and the launch data components.
 */
public final class LaunchRegistry {

    /**
     * Only static holders live here, so the class is never instantiated.
     */
    private LaunchRegistry() {
    }

    /**
     * Every register uses the same namespace, so the ids come out as vellelio:launch_control,
     * vellelio:probe and so on.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vellelio");
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "vellelio");
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "vellelio");

    // Launch control: holds the launch's item and fuel handlers for automation.
    public static final DeferredBlock<LaunchControlBlock> LAUNCH_CONTROL = BLOCKS.register("launch_control",
            () -> new LaunchControlBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0F, 1200.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * The cradle needs the right tool to drop and has the control's hardness of 5 and blast
     * resistance of 1200. It refuses piston pushes, and noOcclusion keeps it from hiding the faces
     * of neighbouring blocks.
     */
    public static final DeferredBlock<ProbeCradleBlock> PROBE_CRADLE = BLOCKS.register("probe_cradle",
            () -> new ProbeCradleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0F, 1200.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .pushReaction(PushReaction.BLOCK)
                    .noOcclusion()));

    // The chamber's ports: they expose the control's item and fuel handlers.
    public static final DeferredBlock<LaunchPortBlock> LAUNCH_PORT = BLOCKS.register("launch_port",
            () -> new LaunchPortBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0F, 1200.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * Each block item takes the same id as its block. The DeferredBlock is passed rather than the
     * block itself, so nothing is resolved before the block registry runs.
     */
    public static final DeferredItem<BlockItem> LAUNCH_CONTROL_ITEM = ITEMS.registerSimpleBlockItem("launch_control", LAUNCH_CONTROL);
    public static final DeferredItem<BlockItem> PROBE_CRADLE_ITEM = ITEMS.registerSimpleBlockItem("probe_cradle", PROBE_CRADLE);
    public static final DeferredItem<BlockItem> LAUNCH_PORT_ITEM = ITEMS.registerSimpleBlockItem("launch_port", LAUNCH_PORT);

    /**
     * Probes never stack, so each one takes a slot of its own.
     */
    public static final DeferredItem<Item> PROBE =
            ITEMS.register("probe", () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    // Launch modules.
    public static final DeferredItem<Item> SAMPLER_MODULE = ITEMS.register("sampler_module",
            () -> new Item(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> DEEP_SPACE_MODULE = ITEMS.register("deep_space_module",
            () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    /**
     * Voidglass and the deep space sample keep the default stack size of 64 and differ only in
     * rarity, which sets the colour of their name.
     */
    public static final DeferredItem<Item> VOIDGLASS =
            ITEMS.register("voidglass", () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> DEEP_SPACE_SAMPLE =
            ITEMS.register("deep_space_sample", () -> new Item(new Item.Properties().rarity(Rarity.RARE)));

    /**
     * LAUNCH_CONTROL.get() sits inside the supplier, so it runs only when block entity types
     * register, after the block already exists. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaunchControlBlockEntity>> LAUNCH_CONTROL_BE = BLOCK_ENTITIES.register(
            "launch_control", () -> BlockEntityType.Builder.of(LaunchControlBlockEntity::new, LAUNCH_CONTROL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProbeCradleBlockEntity>> PROBE_CRADLE_BE = BLOCK_ENTITIES.register(
            "probe_cradle", () -> BlockEntityType.Builder.of(ProbeCradleBlockEntity::new, PROBE_CRADLE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaunchPortBlockEntity>> LAUNCH_PORT_BE = BLOCK_ENTITIES.register(
            "launch_port", () -> BlockEntityType.Builder.of(LaunchPortBlockEntity::new, LAUNCH_PORT.get()).build(null));

    /** A mission, persisted and synced as an item component. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Mission>> MISSION = COMPONENTS.registerComponentType(
            "mission", b -> b.persistent(Mission.CODEC).networkSynchronized(Mission.STREAM_CODEC));

    /** Launch fuel, stored as simple fluid content. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<net.neoforged.neoforge.fluids.SimpleFluidContent>> LAUNCH_FUEL =
            COMPONENTS.registerComponentType("launch_fuel",
                    b -> b.persistent(net.neoforged.neoforge.fluids.SimpleFluidContent.CODEC)
                            .networkSynchronized(net.neoforged.neoforge.fluids.SimpleFluidContent.STREAM_CODEC));

    /**
     * The trigger is built from its constructor reference when the trigger registry fires, under
     * the id vellelio:probe, the same path the probe item uses in a different registry.
     */
    public static final DeferredHolder<CriterionTrigger<?>, ProbeTrigger> PROBE_TRIGGER =
            TRIGGERS.register("probe", ProbeTrigger::new);

    /** The launch items in registration order. */
    public static java.util.List<DeferredItem<?>> items() {
        // List.of returns a fixed list that callers can read but not change, and its order follows
        // the field declarations above.
        return java.util.List.of(LAUNCH_CONTROL_ITEM, PROBE_CRADLE_ITEM, LAUNCH_PORT_ITEM, PROBE, SAMPLER_MODULE,
                DEEP_SPACE_MODULE, VOIDGLASS, DEEP_SPACE_SAMPLE);
    }

    /**
     * This must run during mod construction, before the registry events fire. A deferred register
     * left unattached registers nothing, and its holders fail on get.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        COMPONENTS.register(modBus);
        TRIGGERS.register(modBus);
        modBus.addListener(LaunchRegistry::capabilities);
        modBus.addListener(LaunchRegistry::creativeTab);
    }

    /**
     * This runs after the registries are filled, so the block entity holders can be read with get
     * here. The side is ignored, so every face exposes the same handler.
     */
    private static void capabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, LAUNCH_CONTROL_BE.get(),
                (be, side) -> be.automationItems());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, LAUNCH_CONTROL_BE.get(),
                (be, side) -> be.automationFluid());
        // The ports relay the control's automation handlers; without a control they expose none.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, LAUNCH_PORT_BE.get(),
                (be, side) -> be.control().map(LaunchControlBlockEntity::automationItems).orElse(null));
        // be.control() gives an Optional; when it is empty, orElse yields null, and a null result
        // from a capability provider means the port offers no fluid handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, LAUNCH_PORT_BE.get(),
                (be, side) -> be.control().map(LaunchControlBlockEntity::automationFluid).orElse(null));
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab, so each key test adds its items only while that tab is
        // being built.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(LAUNCH_CONTROL_ITEM);
            event.accept(PROBE_CRADLE_ITEM);
            event.accept(LAUNCH_PORT_ITEM);
        }
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(PROBE);
            event.accept(SAMPLER_MODULE);
            event.accept(DEEP_SPACE_MODULE);
            event.accept(VOIDGLASS);
            event.accept(DEEP_SPACE_SAMPLE);
        }
    }
}
