/*
 * Declares the sky harvest content through seven deferred registers and wires it into the mod and
 * game event buses. The static fields only create lazy holders. register(modBus) must run while
 * the mod is being built, so that each register runs its suppliers during the registry events;
 * only after that does get() on a holder return the built object. Suppliers refer to other
 * holders: block entity types to blocks, items to blocks and the fluid, fluids to the bucket. That
 * works because those events run after this class has been initialized. The capability and
 * creative-tab listeners read the holders once registration has finished.
 */
package dev.vellelio.core.sky;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Sky harvest registrations: blocks ({@code vellelio:storm_glass},
 * {@code :storm_rod}, {@code :aurora_net}), their items, the two block
 * entities, the storm rod menu, the aurora fluid type + source/flowing fluids,
 * the sounds, the capabilities, and the creative-tab placements.
 */
public final class HarvestRegistry {
    /**
     * All seven registers use the vellelio namespace, so each name becomes vellelio:<name>. One
     * name may appear in several registers, as storm_rod does for the block, item, block entity
     * and menu.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("vellelio");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vellelio");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "vellelio");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "vellelio");
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "vellelio");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "vellelio");

    // ---- Blocks ---------------------------------------------------------

    /** Clear, blast-resistant glass: no mob spawns, no suffocation, does not
     *  block view or conduct redstone. */
    public static final DeferredBlock<TransparentBlock> STORM_GLASS =
            BLOCKS.register("storm_glass", () -> new TransparentBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .instrument(NoteBlockInstrument.HAT)
                            .strength(3.0f, 1200.0f)
                            .sound(SoundType.GLASS)
                            .noOcclusion()
                            .isValidSpawn((s, g, p, e) -> false)
                            .isRedstoneConductor((s, g, p) -> false)
                            .isSuffocating((s, g, p) -> false)
                            .isViewBlocking((s, g, p) -> false)));

    /**
     * Hardness 4 with explosion resistance 6. requiresCorrectToolForDrops means it drops nothing
     * unless mined with a suitable tool. PushReaction.BLOCK stops pistons from moving it, so a
     * piston can never separate one half from the other.
     */
    public static final DeferredBlock<StormRodBlock> STORM_ROD =
            BLOCKS.register("storm_rod", () -> new StormRodBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_ORANGE)
                            .strength(4.0f, 6.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.COPPER)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK)));

    /**
     * The light level is read from each state: 10 while CATCHING is true, 0 otherwise. The block's
     * state definition must therefore contain CATCHING, or getValue throws. Like storm glass, it
     * never allows spawns and never suffocates.
     */
    public static final DeferredBlock<AuroraNetBlock> AURORA_NET =
            BLOCKS.register("aurora_net", () -> new AuroraNetBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_CYAN)
                            .strength(3.0f, 6.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .lightLevel(s -> s.getValue(AuroraNetBlock.CATCHING) ? 10 : 0)
                            .pushReaction(PushReaction.BLOCK)
                            .isValidSpawn((s, g, p, e) -> false)
                            .isRedstoneConductor((s, g, p) -> false)
                            .isSuffocating((s, g, p) -> false)));

    // ---- Fluid ----------------------------------------------------------

    public static final DeferredHolder<FluidType, FluidType> AURORA_LIGHT_TYPE =
            FLUID_TYPES.register("aurora_light", () -> new FluidType(
                    FluidType.Properties.create()
                            .lightLevel(12)
                            .viscosity(400)
                            .temperature(250)
                            .canSwim(false)
                            .canDrown(false)
                            .canPushEntity(false)
                            .canExtinguish(false)
                            .canConvertToSource(false)
                            .supportsBoating(false)
                            .canHydrate(false)
                            .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                            .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    /**
     * The source and flowing fluids each build their own Properties through auroraProperties(),
     * and both point at the same type, source, flowing and bucket holders.
     */
    public static final DeferredHolder<Fluid, net.neoforged.neoforge.fluids.BaseFlowingFluid.Source> AURORA_LIGHT =
            FLUIDS.register("aurora_light", () -> new net.neoforged.neoforge.fluids.BaseFlowingFluid.Source(auroraProperties()));

    public static final DeferredHolder<Fluid, net.neoforged.neoforge.fluids.BaseFlowingFluid.Flowing> AURORA_LIGHT_FLOWING =
            FLUIDS.register("flowing_aurora_light", () -> new net.neoforged.neoforge.fluids.BaseFlowingFluid.Flowing(auroraProperties()));

    /**
     * Reads AURORA_LIGHT_BUCKET, which is declared further down. This works because the method
     * runs only inside the fluid suppliers during registration, when every static field is already
     * assigned. The holders are passed as suppliers, so the fluid does not need the bucket item to
     * exist yet.
     */
    private static net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties auroraProperties() {
        return new net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties(
                        AURORA_LIGHT_TYPE, AURORA_LIGHT, AURORA_LIGHT_FLOWING)
                .bucket(AURORA_LIGHT_BUCKET);
    }

    // ---- Items ----------------------------------------------------------

    public static final DeferredItem<BlockItem> STORM_GLASS_ITEM =
            ITEMS.registerSimpleBlockItem("storm_glass", STORM_GLASS);

    /**
     * A DoubleHighBlockItem, matching the two-half rod whose HALF property the capability code
     * reads. STORM_ROD.get() is usable here because blocks are registered before items.
     */
    public static final DeferredItem<DoubleHighBlockItem> STORM_ROD_ITEM =
            ITEMS.register("storm_rod", () -> new DoubleHighBlockItem(
                    STORM_ROD.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> AURORA_NET_ITEM =
            ITEMS.registerSimpleBlockItem("aurora_net", AURORA_NET);

    /**
     * One bucket per stack, leaving an empty vanilla bucket as its crafting remainder.
     * AURORA_LIGHT.get() in the supplier depends on fluids being registered before items.
     */
    public static final DeferredItem<AuroraLightBucketItem> AURORA_LIGHT_BUCKET =
            ITEMS.register("aurora_light_bucket", () -> new AuroraLightBucketItem(
                    AURORA_LIGHT.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    /**
     * Returns a new immutable list of the four item holders in declaration order. An item added
     * above appears here only if it is added to this list too.
     */
    public static List<DeferredItem<? extends Item>> items() {
        return List.of(STORM_GLASS_ITEM, STORM_ROD_ITEM, AURORA_NET_ITEM, AURORA_LIGHT_BUCKET);
    }

    // ---- Block entities -------------------------------------------------

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StormRodBlockEntity>> STORM_ROD_BE =
            BLOCK_ENTITIES.register("storm_rod", () -> BlockEntityType.Builder
                    .of(StormRodBlockEntity::new, STORM_ROD.get())
                    .build(null));
    /**
     * Each block entity type, like the storm rod's above, is valid only on its one block.
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AuroraNetBlockEntity>> AURORA_NET_BE =
            BLOCK_ENTITIES.register("aurora_net", () -> BlockEntityType.Builder
                    .of(AuroraNetBlockEntity::new, AURORA_NET.get())
                    .build(null));

    // ---- Menus ----------------------------------------------------------

    public static final DeferredHolder<MenuType<?>, MenuType<StormRodMenu>> STORM_ROD_MENU =
            MENUS.register("storm_rod", () -> IMenuTypeExtension.create(StormRodMenu::new));

    // ---- Sounds ---------------------------------------------------------

    public static final DeferredHolder<SoundEvent, SoundEvent> AURORA_NET_CATCH = sound("aurora_net.catch");
    public static final DeferredHolder<SoundEvent, SoundEvent> STORM_ROD_STRIKE = sound("storm_rod.strike");

    /**
     * The register name and the sound's location are the same string, so aurora_net.catch becomes
     * vellelio:aurora_net.catch, registered as a variable-range event.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("vellelio", name)));
    }

    /**
     * Only static members, so it is never instantiated.
     */
    private HarvestRegistry() {}

    /** Load-time wiring: the seven registers, the capability providers, and
     *  the creative-tab placements. */
    public static void register(IEventBus modBus) {
        // An entry whose register is not attached here is never created, and get() on its holder
        // fails.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        SOUNDS.register(modBus);
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
        // These listeners fire later, on their own events, and read holders that are already
        // filled by then.
        modBus.addListener(HarvestRegistry::capabilities);
        modBus.addListener(HarvestRegistry::creativeTab);
    }

    /** Game-bus wiring: the sky data loader and the storm-weather reset. */
    public static void registerGame(IEventBus bus) {
        // A new loader is added on every data reload. Its results live in static fields of
        // SkyHarvestDataLoader, so the instance carries nothing from one reload to the next.
        bus.addListener((AddReloadListenerEvent e) -> e.addListener(new SkyHarvestDataLoader()));
        bus.addListener((ServerStoppedEvent e) -> StormWeather.reset());
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // The aurora net exposes a drain-only fluid handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                AURORA_NET_BE.get(), (be, side) -> be.drainOnly());

        // The bottom face of the lower half drains the output; every other
        // face feeds the input. The upper half defers to the rod below it.
        event.registerBlock(Capabilities.ItemHandler.BLOCK,
                (level, pos, state, be, side) -> {
                    // For the upper half, the be argument is ignored and the rod is looked up at
                    // pos.below(). So a query on the upper half with side DOWN still gets the
                    // input handler: only the lower half's DOWN face maps to the output.
                    boolean upper = state.getValue(StormRodBlock.HALF) == DoubleBlockHalf.UPPER;
                    StormRodBlockEntity rod = upper
                            ? level.getBlockEntity(pos.below()) instanceof StormRodBlockEntity r ? r : null
                            : be instanceof StormRodBlockEntity r ? r : null;
                    // Null means no handler is offered. This happens when the block below the
                    // upper half has no storm rod entity, or when the lower half's own entity is
                    // missing or of another type.
                    if (rod == null) return null;
                    if (!upper && side == Direction.DOWN) return rod.outputHandler();
                    return rod.inputHandler();
                }, STORM_ROD.get());

        // The aurora bucket is a normal fluid-item container.
        event.registerItem(Capabilities.FluidHandler.ITEM,
                (stack, ctx) -> new net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper(stack),
                AURORA_LIGHT_BUCKET.get());
    }

    /**
     * ResourceKey instances are interned, so == compares tab keys correctly. Each branch is
     * checked on its own, and only the branch matching the tab being built adds items.
     */
    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(STORM_GLASS_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(STORM_ROD_ITEM.get());
            event.accept(AURORA_NET_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(AURORA_LIGHT_BUCKET.get());
        }
    }
}
