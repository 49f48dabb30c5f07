/*
 * Registers the mod's two machines under the "vellelio" namespace: their blocks, block items,
 * block entity types, and the ore processing recipe type and serializer. The static deferred
 * registers are filled when the class initialises, and nothing can be resolved with get() until
 * register has attached them to the mod bus. Capability registration exposes the ore processor's
 * item, fluid and energy handlers and the catalyst's energy buffer. Chemical capabilities are
 * added only when Mekanism is loaded. A tab listener adds both block items to the functional
 * blocks tab.
 */
package dev.vellelio.core.machine;

import dev.vellelio.core.compat.mekanism.ProcessorChemicals;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MachineRegistry {
    private MachineRegistry() {}

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vellelio");
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "vellelio");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "vellelio");

    /**
     * The catalyst's server tick only quickens a block entity whose block carries this tag;
     * without it the status stays NO_MACHINE.
     */
    public static final TagKey<Block> CATALYSABLE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("vellelio", "catalysable"));

    /**
     * The light level follows the block state: 9 while ACTIVE is true and 2 otherwise. The
     * properties supplier runs only when the block register fires, so the block class must already
     * define ACTIVE.
     */
    public static final DeferredBlock<OreProcessorBlock> ORE_PROCESSOR = BLOCKS.register("ore_processor",
            () -> new OreProcessorBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(6F, 1200F).requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK)
                    .lightLevel(s -> s.getValue(OreProcessorBlock.ACTIVE) ? 9 : 2)));
    /**
     * The catalyst block entity sets LIT only while its status is QUICKENING, so the block gives
     * light 10 while quickening and 3 otherwise.
     */
    public static final DeferredBlock<ArcaneCatalystBlock> ARCANE_CATALYST = BLOCKS.register("arcane_catalyst",
            () -> new ArcaneCatalystBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                    .strength(4F, 600F).requiresCorrectToolForDrops().sound(SoundType.AMETHYST)
                    .lightLevel(s -> s.getValue(ArcaneCatalystBlock.LIT) ? 10 : 3)));

    /**
     * The block is resolved inside the supplier because items are built after blocks are
     * registered; calling ORE_PROCESSOR.get() outside the supplier would fail during class
     * initialisation.
     */
    public static final DeferredItem<BlockItem> ORE_PROCESSOR_ITEM = ITEMS.register("ore_processor",
            () -> new BlockItem(ORE_PROCESSOR.get(), new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<BlockItem> ARCANE_CATALYST_ITEM = ITEMS.register("arcane_catalyst",
            () -> new BlockItem(ARCANE_CATALYST.get(), new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OreProcessorBlockEntity>> ORE_PROCESSOR_BE =
            BLOCK_ENTITIES.register("ore_processor", () -> BlockEntityType.Builder.of(
                    OreProcessorBlockEntity::new, ORE_PROCESSOR.get()).build(null));
    /**
     * ArcaneCatalystBlockEntity passes this holder's value to its super constructor, so the type
     * must be registered before any catalyst block entity is created.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArcaneCatalystBlockEntity>> ARCANE_CATALYST_BE =
            BLOCK_ENTITIES.register("arcane_catalyst", () -> BlockEntityType.Builder.of(
                    ArcaneCatalystBlockEntity::new, ARCANE_CATALYST.get()).build(null));

    /**
     * The recipe type's id matches its registration name, so both resolve to
     * vellelio:ore_processing.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<OreProcessingRecipe>> ORE_PROCESSING_TYPE =
            RECIPE_TYPES.register("ore_processing",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath("vellelio", "ore_processing")));
    public static final DeferredHolder<RecipeSerializer<?>, OreProcessingRecipe.Serializer> ORE_PROCESSING_SERIALIZER =
            RECIPE_SERIALIZERS.register("ore_processing", OreProcessingRecipe.Serializer::new);

    /**
     * Call this once with the mod event bus while the mod is being constructed. Each deferred
     * register attaches its own listener, and the capability and tab listeners fire later in
     * loading.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        RECIPE_TYPES.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
        modBus.addListener(MachineRegistry::capabilities);
        modBus.addListener(MachineRegistry::creativeTab);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // The ore processor handlers ignore the side, so every face, including a null side,
        // exposes the same handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ORE_PROCESSOR_BE.get(), (be, side) -> be.itemHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ORE_PROCESSOR_BE.get(), (be, side) -> be.fluidHandler());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ORE_PROCESSOR_BE.get(), (be, side) -> be.energyHandler());
        // The catalyst accepts no energy through its front face.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ARCANE_CATALYST_BE.get(),
                (be, side) -> side == be.facing() ? null : be.energyHandler());
        // Chemical capabilities only when Mekanism is present.
        if (ModList.get().isLoaded("mekanism")) ProcessorChemicals.register(event);
    }

    /**
     * Only the functional blocks tab is matched; every other tab is left unchanged.
     */
    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ORE_PROCESSOR_ITEM.get());
            event.accept(ARCANE_CATALYST_ITEM.get());
        }
    }
}
