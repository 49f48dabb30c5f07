/*
 * Declares the deferred registers for blocks, items, block entity types and sounds, all under the
 * vellelio namespace, and the holders for the shrine heart, the offering plinth, their block
 * items, their block entity types and three sounds. The holders only resolve after register has
 * hooked all four registers onto the mod event bus and registration has run. Each block entity
 * type reaches its block through get() inside its supplier, so the block is looked up only when
 * the type is built. register also puts both block items into the functional blocks creative tab.
 */
package dev.vellelio.core.shrine;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The shrine's blocks (heart and offering plinth), their items and block entities, and its sounds. */
public final class ShrineRegistry {
    /**
     * The same namespace also forms the sound ids built in sound.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vellelio");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "vellelio");

    /**
     * Hardness 10 and blast resistance 1200; it drops only when mined with the correct tool, gives
     * light 15 while LIT and 4 otherwise, cannot be moved by pistons, and does not hide
     * neighbouring faces.
     */
    public static final DeferredBlock<ShrineHeartBlock> SHRINE_HEART = BLOCKS.register("shrine_heart",
            () -> new ShrineHeartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(10.0F, 1200.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.AMETHYST)
                    .lightLevel(s -> s.getValue(ShrineHeartBlock.LIT) ? 15 : 4)
                    .pushReaction(PushReaction.BLOCK).noOcclusion()));

    /**
     * Softer than the heart at hardness 3 but just as blast-resistant, with no light of its own.
     */
    public static final DeferredBlock<OfferingPlinthBlock> OFFERING_PLINTH = BLOCKS.register("offering_plinth",
            () -> new OfferingPlinthBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(3.0F, 1200.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.STONE)
                    .pushReaction(PushReaction.BLOCK).noOcclusion()));

    /**
     * A plain BlockItem under the same id as its block.
     */
    public static final DeferredItem<BlockItem> SHRINE_HEART_ITEM =
            ITEMS.registerSimpleBlockItem("shrine_heart", SHRINE_HEART);

    public static final DeferredItem<BlockItem> OFFERING_PLINTH_ITEM =
            ITEMS.registerSimpleBlockItem("offering_plinth", OFFERING_PLINTH);

    /**
     * Tied to the heart block only; build(null) passes no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShrineHeartBlockEntity>> SHRINE_HEART_BE =
            BLOCK_ENTITIES.register("shrine_heart",
                    () -> BlockEntityType.Builder.of(ShrineHeartBlockEntity::new, SHRINE_HEART.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OfferingPlinthBlockEntity>> OFFERING_PLINTH_BE =
            BLOCK_ENTITIES.register("offering_plinth",
                    () -> BlockEntityType.Builder.of(OfferingPlinthBlockEntity::new, OFFERING_PLINTH.get()).build(null));

    /** The drone near the lit heart. */
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT = sound("shrine.ambient");
    /** An offering or prayer is taken. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ACCEPTED = sound("shrine.accepted");
    /** An offering or prayer is refused. */
    public static final DeferredHolder<SoundEvent, SoundEvent> REFUSED = sound("shrine.refused");

    private ShrineRegistry() {
    }

    /**
     * The event id is vellelio:<name>; with a variable range, how far it is heard depends on the
     * volume it is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("vellelio", name)));
    }

    /** Wires the registers and the creative tab entries onto the mod bus. */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        SOUNDS.register(modBus);
        // The creative tab listener is added to the same mod bus as the registers.
        modBus.addListener(ShrineRegistry::creativeTab);
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Both items go only into the functional blocks tab, heart first.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(SHRINE_HEART_ITEM.get());
            event.accept(OFFERING_PLINTH_ITEM.get());
        }
    }
}
