/*
 * Declares four deferred registers under the vellelio namespace and, through them, the tally chute
 * block, its block item, its block entity type and two advancement triggers. Nothing is registered
 * until register attaches the registers to the mod event bus; it also adds listeners that expose
 * the chute's item handler and put its item in a creative tab. The item and block entity entries
 * resolve TALLY_CHUTE with get() inside their suppliers, so they rely on blocks being registered
 * before items and block entity types.
 */
package dev.vellelio.core.proof;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the blocks, items, block entities and advancement triggers of the proof
 * milestones.
 */
public final class ProofRegistry {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vellelio");
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
        DeferredRegister.create(Registries.TRIGGER_TYPE, "vellelio");

    /**
     * strength sets hardness 2.0 and explosion resistance 6.0.
     */
    public static final DeferredBlock<TallyChuteBlock> TALLY_CHUTE = BLOCKS.register("tally_chute",
        () -> new TallyChuteBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.WOOD)
            .strength(2.0f, 6.0f)
            .sound(SoundType.COPPER)));

    public static final DeferredItem<BlockItem> TALLY_CHUTE_ITEM =
        ITEMS.registerSimpleBlockItem("tally_chute", TALLY_CHUTE);

    /**
     * build(null) gives the type no data-fixer type; the supplier runs during block entity
     * registration, after the block exists.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TallyChuteBlockEntity>> TALLY_CHUTE_BE =
        BLOCK_ENTITIES.register("tally_chute",
            () -> BlockEntityType.Builder.of(TallyChuteBlockEntity::new, TALLY_CHUTE.get()).build(null));

    /** Advancement trigger of the tally chute. */
    public static final DeferredHolder<CriterionTrigger<?>, TallyTrigger> TALLY =
        TRIGGERS.register("tally", TallyTrigger::new);

    /** Advancement trigger of a crewed launch out of a silo; judged by {@link SiloLaunch}. */
    public static final DeferredHolder<CriterionTrigger<?>, SiloLaunchTrigger> SILO_LAUNCH =
        TRIGGERS.register("silo_launch", SiloLaunchTrigger::new);

    private ProofRegistry() {}

    /**
     * Must be called while the mod is being constructed, before the registry events fire, or none
     * of the entries above exist.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        TRIGGERS.register(modBus);
        modBus.addListener(ProofRegistry::capabilities);
        modBus.addListener(ProofRegistry::creativeTab);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face, and a null side, gets the same inlet
        // handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, TALLY_CHUTE_BE.get(),
            (blockEntity, side) -> blockEntity.inlet());
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // The item is added only to the functional blocks tab; every other tab passes through
        // untouched.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(TALLY_CHUTE_ITEM.get());
        }
    }
}
