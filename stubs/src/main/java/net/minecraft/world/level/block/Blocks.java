// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** Vanilla blocks, registered when the class loads (the host's bootstrap; it also registers the vanilla fluids). */
public final class Blocks {
    /**
     * Registers each listed vanilla block under its default-namespace id when the class loads, so
     * every field is ready once Blocks is first touched.
     */
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()
            .replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.QUARTZ).requiresCorrectToolForDrops().strength(0.8F)));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.QUARTZ).requiresCorrectToolForDrops().strength(0.8F)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.GOLD).requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.METAL)));
    /**
     * In this stub the grass block is a plain Block with stone sound. Minecraft's grass block is
     * its own class with grass sound, and it spreads and decays on random ticks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.GRASS).randomTicks().strength(0.6F).sound(SoundType.STONE)));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block GLASS = register("glass", new TransparentBlock(BlockBehaviour.Properties.of()
            .strength(0.3F).sound(SoundType.GLASS).noOcclusion()
            .isValidSpawn((s, l, p, e) -> false).isRedstoneConductor((s, l, p) -> false)
            .isSuffocating((s, l, p) -> false).isViewBlocking((s, l, p) -> false)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.SNOW).strength(0.8F)));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of()
            .strength(-1.0F, 3600000.8F).noLootTable().noOcclusion().isValidSpawn((s, l, p, e) -> false)
            .pushReaction(PushReaction.BLOCK)));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(BlockBehaviour.Properties.of()
            .replaceable().noCollission().noLootTable().pushReaction(PushReaction.DESTROY)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.QUARTZ).strength(0.3F).sound(SoundType.GLASS).lightLevel(s -> 15)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of()
            .requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL).isRedstoneConductor((s, l, p) -> false)));
    /** A campfire, lit when placed (named by the mod's ark data). */
    public static final Block CAMPFIRE = register("campfire", new Block(BlockBehaviour.Properties.of().strength(2.0F)) {
        @Override
        protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block,
                net.minecraft.world.level.block.state.BlockState> builder) {
            // LIT is the only property here, and the block gives no light and no fire damage.
            // Minecraft's campfire also has FACING, SIGNAL_FIRE and WATERLOGGED.
            builder.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT);
        }
    });
    public static final Block PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_PURPLE).strength(0.3F).lightLevel(s -> 15)));

    static {
        // The vanilla fluids are part of the same bootstrap.
        Object unused = Fluids.EMPTY;
    }

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
