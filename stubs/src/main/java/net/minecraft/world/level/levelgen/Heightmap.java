// Stand-in for Minecraft's Heightmap: which blocks count for a column's height.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** Height maps; {@link Types} say which blocks count. */
public final class Heightmap {
    private static final TagKey<net.minecraft.world.level.block.Block> LEAVES =
            TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("leaves"));
    private static final Predicate<BlockState> NOT_AIR = s -> !s.isAir();
    private static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = BlockState::blocksMotion;

    /**
     * Minecraft's Heightmap is also instantiated to hold a chunk's height data, which this stub
     * lacks.
     */
    private Heightmap() {
    }

    /** The kinds of height map. */
    public enum Types {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", NOT_AIR),
        WORLD_SURFACE("WORLD_SURFACE", NOT_AIR),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", MATERIAL_MOTION_BLOCKING),
        OCEAN_FLOOR("OCEAN_FLOOR", MATERIAL_MOTION_BLOCKING),
        MOTION_BLOCKING("MOTION_BLOCKING", s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        /**
         * Leaves are found by the leaves tag here, whereas Minecraft tests whether the block is a
         * leaves block.
         */
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES",
                s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(LEAVES));

        private final String serializationKey;
        private final Predicate<BlockState> isOpaque;

        Types(String serializationKey, Predicate<BlockState> isOpaque) {
            this.serializationKey = serializationKey;
            this.isOpaque = isOpaque;
        }

        public String getSerializationKey() {
            return serializationKey;
        }

        /** Whether a block counts for this map. */
        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
