/*
 * Declares deferred registers in the "vellelio" namespace for blocks, items, structure types,
 * structure pieces, loot functions and sounds, and fills them with the isle content as static
 * holders whose suppliers build each object only when the registry event fires. Nothing is
 * registered until register(modBus) attaches every register to the mod event bus, so no holder's
 * get() works before that point. The same method hooks a creative-tab listener that puts two of
 * the items into vanilla tabs. blocks() and items() return fixed lists of the holders for code
 * that walks them.
 */
package dev.vellelio.core.isles;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Content registration for the Drifting Isles layer.
 */
public final class IsleRegistry {

    /**
     * All six registers share the "vellelio" namespace, so each name below becomes
     * vellelio:<name>, and two entries with the same name in one register would clash.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "vellelio");
    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "vellelio");
    public static final DeferredRegister<LootItemFunctionType<?>> LOOT_FUNCTIONS =
            DeferredRegister.create(Registries.LOOT_FUNCTION_TYPE, "vellelio");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "vellelio");

    /** Generated isle body; no mob spawns on it. */
    public static final DeferredBlock<SkystoneBlock> SKYSTONE = BLOCKS.register("skystone",
            () -> new SkystoneBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ).instrument(NoteBlockInstrument.BASEDRUM)
                    .strength(1.5F, 6.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.CALCITE).isValidSpawn((s, l, p, e) -> false)));

    /** Light-emitting crystal cluster for the isle surface. */
    public static final DeferredBlock<AmethystClusterBlock> CRYSTAL_CLUSTER = BLOCKS.register(
            "firmament_crystal_cluster",
            () -> new AmethystClusterBlock(7.0F, 3.0F, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).forceSolidOn().noOcclusion()
                    .strength(1.5F).sound(SoundType.AMETHYST_CLUSTER)
                    .lightLevel(s -> 10).pushReaction(PushReaction.DESTROY)));

    /** The lode ore: very hard, blast resistant and immovable by pistons. */
    public static final DeferredBlock<FirmamentLodeBlock> LODE = BLOCKS.register("firmament_lode",
            () -> new FirmamentLodeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).instrument(NoteBlockInstrument.BASEDRUM)
                    .strength(50.0F, 1200.0F).sound(SoundType.AMETHYST)
                    .lightLevel(s -> 10).pushReaction(PushReaction.BLOCK)));

    /** Indestructible seal without loot; it glows while lit. */
    public static final DeferredBlock<WindSealBlock> WIND_SEAL = BLOCKS.register("wind_seal",
            () -> new WindSealBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ).instrument(NoteBlockInstrument.BASEDRUM)
                    .strength(-1.0F, 3_600_000.0F).noLootTable().sound(SoundType.CALCITE)
                    .lightLevel(s -> s.getValue(WindSealBlock.LIT) ? 9 : 0)
                    .pushReaction(PushReaction.BLOCK).isValidSpawn((s, l, p, e) -> false)));

    /** Indestructible plain lid block for the seal; it carries no state. */
    public static final DeferredBlock<net.minecraft.world.level.block.Block> WIND_SEAL_LID =
            BLOCKS.register("wind_seal_lid",
                    () -> new net.minecraft.world.level.block.Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.QUARTZ).instrument(NoteBlockInstrument.BASEDRUM)
                            .strength(-1.0F, 3_600_000.0F).noLootTable().sound(SoundType.CALCITE)
                            .pushReaction(PushReaction.BLOCK).isValidSpawn((s, l, p, e) -> false)));

    /**
     * Each block item reuses its block's registry name so block and item IDs match, and
     * registerSimpleBlockItem builds a plain BlockItem with default properties.
     */
    public static final DeferredItem<BlockItem> SKYSTONE_ITEM = ITEMS.registerSimpleBlockItem("skystone", SKYSTONE);
    public static final DeferredItem<BlockItem> CRYSTAL_CLUSTER_ITEM =
            ITEMS.registerSimpleBlockItem("firmament_crystal_cluster", CRYSTAL_CLUSTER);
    public static final DeferredItem<BlockItem> LODE_ITEM =
            ITEMS.registerSimpleBlockItem("firmament_lode", LODE);
    public static final DeferredItem<BlockItem> WIND_SEAL_ITEM =
            ITEMS.registerSimpleBlockItem("wind_seal", WIND_SEAL);
    public static final DeferredItem<BlockItem> WIND_SEAL_LID_ITEM =
            ITEMS.registerSimpleBlockItem("wind_seal_lid", WIND_SEAL_LID);
    /**
     * The one item that is not a block item; the UNCOMMON rarity only changes how its name is
     * coloured.
     */
    public static final DeferredItem<Item> FIRMAMENT_CRYSTAL =
            ITEMS.registerSimpleItem("firmament_crystal", new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * The outer lambda is the registry Supplier and the inner one is the StructureType itself,
     * whose codec() returns DriftingIsleStructure.CODEC.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<DriftingIsleStructure>> DRIFTING_ISLE =
            STRUCTURE_TYPES.register("drifting_isle", () -> () -> DriftingIsleStructure.CODEC);
    /**
     * The cast selects ContextlessType, whose load takes only the saved CompoundTag, so
     * IslePiece::new resolves to a constructor taking that tag; sharing the name "drifting_isle"
     * with the structure type is fine because the registries differ.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ISLE_PIECE =
            PIECE_TYPES.register("drifting_isle", () -> (StructurePieceType.ContextlessType) IslePiece::new);
    /**
     * Loot tables in data packs refer to this function as vellelio:lode_yield, and the type
     * decodes it with LodeYieldFunction.CODEC.
     */
    public static final DeferredHolder<LootItemFunctionType<?>, LootItemFunctionType<LodeYieldFunction>> LODE_YIELD =
            LOOT_FUNCTIONS.register("lode_yield", () -> new LootItemFunctionType<>(LodeYieldFunction.CODEC));

    /** Sound played when a lode reforms. */
    public static final DeferredHolder<SoundEvent, SoundEvent> LODE_REFORM =
            SOUNDS.register("lode.reform", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("vellelio", "lode.reform")));

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private IsleRegistry() {}

    /**
     * Immutable list in a fixed order; a block added above is not included until it is also added
     * here.
     */
    public static List<DeferredBlock<? extends Block>> blocks() {
        return List.of(SKYSTONE, CRYSTAL_CLUSTER, LODE, WIND_SEAL, WIND_SEAL_LID);
    }

    /**
     * Six holders, the five block items plus the standalone crystal; like blocks(), this must be
     * extended by hand.
     */
    public static List<DeferredItem<? extends Item>> items() {
        return List.of(SKYSTONE_ITEM, CRYSTAL_CLUSTER_ITEM, LODE_ITEM,
                WIND_SEAL_ITEM, WIND_SEAL_LID_ITEM, FIRMAMENT_CRYSTAL);
    }

    /**
     * Call once while the mod is being constructed, before registry events fire; each register
     * adds its own registry listener, so leaving one out here leaves its holders unbound and their
     * get() throws.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        PIECE_TYPES.register(modBus);
        LOOT_FUNCTIONS.register(modBus);
        SOUNDS.register(modBus);
        // BuildCreativeModeTabContentsEvent is fired on the mod bus, which is why the listener
        // goes on modBus and not the game bus.
        modBus.addListener(IsleRegistry::creativeTab);
    }

    /**
     * Runs once for every tab being built; only skystone and the crystal are placed, so the other
     * items appear in no vanilla tab through this method.
     */
    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Comparing with == works because ResourceKey instances are interned, so equal keys are
        // the same object.
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(SKYSTONE_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(FIRMAMENT_CRYSTAL.get());
        }
    }
}
