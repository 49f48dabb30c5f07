package dev.vellelio.core.isles;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.wayshrine.WayshrinePlacement;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/**
 * Turns the pure {@link IsleShape} plan into blocks.
 */
public final class IsleWriter
{
    /** The species a seed's trees cycle through. */
    public static final List<String> SPECIES = List.of("spruce", "pine", "white_cedar",
        "douglas_fir", "aspen", "birch");

    private IsleWriter()
    {
    }

    /** Resolve one of TFC's blocks by id, degrading to {@code fallback} rather than throwing. */
    private static BlockState block(String id, Block fallback)
    {
        // The block registry answers an unknown id with air rather than null, so an air result
        // means the TFC block is absent and the fallback is used.
        Block found = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        return (found == Blocks.AIR ? fallback : found).defaultBlockState();
    }

    /** The block a shape's kind writes. */
    public static BlockState state(IsleShape.Kind kind)
    {
        return switch (kind)
        {
            case SKYSTONE -> IsleRegistry.SKYSTONE.get().defaultBlockState();
            case DIRT -> block("tfc:dirt/podzol", Blocks.DIRT);
            case GRASS -> block("tfc:grass/podzol", Blocks.GRASS_BLOCK);
            case LODE -> IsleRegistry.LODE.get().defaultBlockState();
            case AIR -> Blocks.AIR.defaultBlockState();
            case CLUSTER_UP -> cluster(Direction.UP);
            case CLUSTER_DOWN -> cluster(Direction.DOWN);
            case CLUSTER_NORTH -> cluster(Direction.NORTH);
            case CLUSTER_SOUTH -> cluster(Direction.SOUTH);
            case CLUSTER_EAST -> cluster(Direction.EAST);
            case CLUSTER_WEST -> cluster(Direction.WEST);
        };
    }

    private static BlockState cluster(Direction facing)
    {
        // Pinned dry, so a generated cluster never carries water whatever its default state is.
        return IsleRegistry.CRYSTAL_CLUSTER.get().defaultBlockState()
            .setValue(AmethystClusterBlock.FACING, facing)
            .setValue(AmethystClusterBlock.WATERLOGGED, false);
    }

    /**
     * Write the part of {@code shape}'s body that falls inside {@code box} into {@code level}.
     */
    public static void body(WorldGenLevel level, IsleShape shape, BoundingBox box)
    {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // emit clips to the box horizontally; the vertical band is filtered here instead.
        shape.emit((x, y, z, kind) ->
        {
            if (y < box.minY() || y > box.maxY())
            {
                return; // outside the vertical band this pass owns
            }
            // Clients are told, but neighbours get no update, so writing one block never disturbs
            // another during generation.
            level.setBlock(cursor.set(x, y, z), state(kind), Block.UPDATE_CLIENTS);
        }, box.minX(), box.minZ(), box.maxX(), box.maxZ());
    }

    /** The configured-feature {@code shape} resolves {@code tree} to. */
    static Optional<Holder.Reference<ConfiguredFeature<?, ?>>> treeFeature(WorldGenLevel level,
        IsleShape shape, IsleShape.Tree t)
    {
        // Packs x into the high 32 bits and z into the low 32. The mask stops a negative z
        // sign-extending over x: z = -1 becomes 0xffffffff, not all ones. The same seed and tree
        // position always give the same species.
        long h = IsleLayout.mix(shape.spec().seed(), ((long) t.x() << 32) ^ (t.z() & 0xffffffffL));
        // floorMod keeps the index in 0..5 even when the hash is negative.
        String species = SPECIES.get((int) Math.floorMod(h, SPECIES.size()));
        // Empty when the registry or the tfc tree key is absent, which tree() reports as false.
        return level.registryAccess().registry(Registries.CONFIGURED_FEATURE)
            .flatMap(r -> r.getHolder(ResourceKey.create(Registries.CONFIGURED_FEATURE,
                ResourceLocation.fromNamespaceAndPath("tfc", "tree/" + species))));
    }

    /**
     * Place one of {@code shape}'s trees, via TFC's own tree feature.
     *
     * @return whether TFC placed anything; a failure is logged, never thrown.
     */
    public static boolean tree(WorldGenLevel level, ChunkGenerator generator, IsleShape shape, IsleShape.Tree t)
    {
        Optional<Holder.Reference<ConfiguredFeature<?, ?>>> f = treeFeature(level, shape, t);
        if (f.isEmpty())
        {
            return false;
        }
        // Seeded from the seed and the tree position, so a tree's shape repeats whenever the isle
        // is regenerated.
        RandomSource rand = RandomSource.create(IsleLayout.mix(shape.spec().seed(),
            t.x() * 31L + t.z()));
        try
        {
            // place() returns false when the feature put nothing down.
            return f.get().value().place(level, generator, rand, new BlockPos(t.x(), t.y(), t.z()));
        }
        catch (RuntimeException e)
        {
            VellelioCore.LOGGER.warn("Drifting Isle tree {} at {} {} {} failed: {}",
                f.get().key().location(), t.x(), t.y(), t.z(), e.toString());
            return false;
        }
    }

    /** The world-space core this isle's Wayshrine builds around: centred, at its top. */
    public static BlockPos shrineCore(IsleSpec s)
    {
        return new BlockPos(s.x(), s.top(), s.z());
    }

    /** A seed's quarter turn for its Wayshrine. */
    public static Rotation shrineRotation(IsleSpec s)
    {
        // floorMod by 4 always lands on one of Rotation's four values. The constant 90 gives this
        // a different mix input from the shrine's 1441.
        return Rotation.values()[(int) Math.floorMod(IsleLayout.mix(s.seed(), 90L), 4)];
    }

    /**
     * Build this isle's Wayshrine via {@link WayshrinePlacement}.
     */
    public static Optional<BlockPos> shrine(ServerLevelAccessor level, IsleSpec s, @Nullable BoundingBox clip)
    {
        // clip may be null and is passed through unchanged.
        RandomSource rand = RandomSource.create(IsleLayout.mix(s.seed(), 1441L));
        return WayshrinePlacement.placeIsleShrine(level, shrineCore(s), shrineRotation(s), rand, clip);
    }
}
