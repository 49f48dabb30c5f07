/*
 * Declares the deferred registers of the vellelio namespace and the holders for the Star Anvil and
 * lens mount blocks, their items and block entities, a lens blank, one lens per lens name, one
 * ingot per alloy name, the starforge recipe type and serializer, and the chord sound. Holders are
 * created during static initialization but resolve only after register attaches each register to
 * the mod bus. The same call adds listeners that expose the anvil's item and fluid handlers and
 * fill two creative tabs.
 */
package dev.vellelio.core.crown;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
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
 * Registry surface for the Star Anvil: its blocks, items, block entities,
 * recipe type and sound. Nine lenses (a fixed set, registered here), a lens
 * blank, the alloy ingots and the two blocks.
 */
public final class CrownRegistry {
    /** Lens n is bit n of a chord mask, so the order matters. */
    public static final List<String> LENS_NAMES = List.of(
            "stone", "bronze", "iron", "arcane", "industrial", "electric",
            "information", "space", "quantum");

    /** Alloy ingot names; each is registered as {@code <name>_ingot}. */
    public static final List<String> ALLOY_NAMES = List.of(
            "starlit_iron", "cloudsteel", "aurora_steel", "halo_steel",
            "void_steel", "quasar_alloy", "firmament_alloy");

    /* ---------------- registers ---------------- */

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("vellelio");
    /**
     * The registers are declared before every holder because static fields initialize top to
     * bottom and the holder fields below call register on them.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vellelio");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "vellelio");
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "vellelio");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "vellelio");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "vellelio");

    /* ---------------- blocks ---------------- */

    public static final DeferredBlock<StarAnvilBlock> STAR_ANVIL = BLOCKS.register("star_anvil",
            () -> new StarAnvilBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(5.0f, 1200.0f)
                    .requiresCorrectToolForDrops().sound(SoundType.ANVIL)
                    .lightLevel(s -> s.getValue(StarAnvilBlock.ACTIVE) ? 11
                            : s.getValue(StarAnvilBlock.FORMED) ? 4 : 0)
                    .pushReaction(PushReaction.BLOCK).noOcclusion()));

    /**
     * Like the anvil, it cannot be pushed by pistons and has blast resistance 1200, but it has
     * lower hardness and no light level.
     */
    public static final DeferredBlock<LensMountBlock> LENS_MOUNT = BLOCKS.register("lens_mount",
            () -> new LensMountBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(3.0f, 1200.0f)
                    .requiresCorrectToolForDrops().sound(SoundType.METAL)
                    .pushReaction(PushReaction.BLOCK).noOcclusion()));

    /* ---------------- items ---------------- */

    public static final DeferredItem<BlockItem> STAR_ANVIL_ITEM = ITEMS.register("star_anvil",
            () -> new BlockItem(STAR_ANVIL.get(), new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * Shares the block's name and uses default item properties, unlike the anvil item, which
     * stacks to 1 and is uncommon.
     */
    public static final DeferredItem<BlockItem> LENS_MOUNT_ITEM = ITEMS.registerSimpleBlockItem("lens_mount", LENS_MOUNT);

    public static final DeferredItem<Item> LENS_BLANK = ITEMS.registerSimpleItem("lens_blank");

    /**
     * Must follow LENS_NAMES and ITEMS in the source, since registerLenses reads both during
     * static initialization; element n is the lens for chord bit n.
     */
    public static final List<DeferredItem<LensItem>> LENSES = registerLenses();

    private static List<DeferredItem<LensItem>> registerLenses() {
        var out = new ArrayList<DeferredItem<LensItem>>();
        for (int n = 0; n < LENS_NAMES.size(); n++) {
            // Copied because the lambda needs an effectively final value and builds the item
            // later, after n has moved on; for n = 2 the item is lens/iron with index 2, chord bit
            // value 4.
            int index = n;
            out.add(ITEMS.register("lens/" + LENS_NAMES.get(n),
                    () -> new LensItem(index, new Item.Properties().stacksTo(1))));
        }
        return List.copyOf(out);
    }

    /**
     * Valid for n from 0 to 8 once items are registered; any other n throws from List.get.
     */
    public static LensItem lens(int n) { return LENSES.get(n).get(); }

    /**
     * Each alloy is registered as the stream runs, so cloudsteel becomes cloudsteel_ingot; toList
     * returns an unmodifiable list in ALLOY_NAMES order.
     */
    public static final List<DeferredItem<Item>> ALLOYS = ALLOY_NAMES.stream()
            .map(n -> ITEMS.register(n + "_ingot",
                    () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)))).toList();

    /* ---------------- block entities / recipes / sounds ---------------- */

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StarAnvilBlockEntity>> STAR_ANVIL_BE =
            BLOCK_ENTITIES.register("star_anvil",
                    () -> BlockEntityType.Builder.of(StarAnvilBlockEntity::new, STAR_ANVIL.get()).build(null));

    /**
     * The block is looked up inside the supplier, so the lens mount block is already registered by
     * the time this type is built.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LensMountBlockEntity>> LENS_MOUNT_BE =
            BLOCK_ENTITIES.register("lens_mount",
                    () -> BlockEntityType.Builder.of(LensMountBlockEntity::new, LENS_MOUNT.get()).build(null));

    /**
     * The type and the serializer on the next holder both use the id vellelio:starforge.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<StarforgeRecipe>> STARFORGE_TYPE =
            RECIPE_TYPES.register("starforge",
                    () -> RecipeType.simple(ResourceLocation.fromNamespaceAndPath("vellelio", "starforge")));

    public static final DeferredHolder<RecipeSerializer<?>, StarforgeRecipe.Serializer> STARFORGE_SERIALIZER =
            RECIPE_SERIALIZERS.register("starforge", StarforgeRecipe.Serializer::new);

    /**
     * A variable-range event, so how far it carries grows with the volume it is played at.
     */
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> CHORD_SOUND =
            SOUNDS.register("crown.chord", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("vellelio", "crown.chord")));

    private CrownRegistry() {}

    /** Wires the registers, capabilities and creative tab entries onto the mod bus. */
    public static void register(IEventBus modBus) {
        // Until these calls bind each register to the mod bus, get() on any holder above has
        // nothing to return.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        RECIPE_TYPES.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
        SOUNDS.register(modBus);
        // Both events fire on the mod bus after registration, so their handlers may call get() on
        // the holders.
        modBus.addListener(CrownRegistry::capabilities);
        modBus.addListener(CrownRegistry::creativeTab);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // Items: output from below, input from every other side.
        // Fluid: input from every side except below.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, STAR_ANVIL_BE.get(),
                (be, side) -> side == Direction.DOWN ? be.outputHandler() : be.inputHandler());
        // A null side is not DOWN, so side-less queries get the input item handler and the fluid
        // input; returning null from below means that face has no fluid handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, STAR_ANVIL_BE.get(),
                (be, side) -> side == Direction.DOWN ? null : be.fluidInput());
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by identity; the anvil and the mount go to functional blocks,
        // everything else to ingredients.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(STAR_ANVIL_ITEM.get());
            event.accept(LENS_MOUNT_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(LENS_BLANK.get());
            // Lenses and ingots are added in list order, so the tab shows lens 0 through 8 and
            // then the alloys.
            LENSES.forEach(l -> event.accept(l.get()));
            ALLOYS.forEach(i -> event.accept(i.get()));
        }
    }
}
