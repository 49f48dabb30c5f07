package dev.vellelio.core.wayshrine;

import dev.vellelio.core.VellelioCore;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * Places typed ruins from their structure templates. A type's structure holds
 * the core block at its XZ centre on the template's bottom layer.
 */
public final class WayshrinePlacement {
    /** The Wayshrine type placed on the isle. */
    public static final String ISLE_TYPE = "wind_shrine";

    static final ResourceKey<StructureProcessorList> PROCESSORS = ResourceKey.create(
            Registries.PROCESSOR_LIST, ResourceLocation.fromNamespaceAndPath("vellelio", "wayshrine"));

    private WayshrinePlacement() {}

    public static Optional<StructureTemplate> template(ServerLevel level, String type) {
        // Empty if the type is unknown or its structure template is not found.
        return WayshrineService.data().type(type)
                .map(t -> ResourceLocation.parse(t.structure()))
                .flatMap(rl -> level.getStructureManager().get(rl));
    }

    /** Where the core block sits inside the template, x/z at the centre and y at the structure origin. */
    public static BlockPos coreOffset(StructureTemplate t) {
        // Integer division: a 7-by-5 footprint gives (3, 0, 2), and an even width of 6 gives 3,
        // one past the middle.
        return new BlockPos(t.getSize().getX() / 2, 0, t.getSize().getZ() / 2);
    }

    /**
     * Place a ruin of {@code type} with its core at {@code core}, optionally
     * clipped to {@code clip}. Returns the core position, or empty if the type
     * has no template.
     */
    public static Optional<BlockPos> placeRuin(
            ServerLevelAccessor level, String type, BlockPos core, Rotation rotation, RandomSource random,
            @Nullable BoundingBox clip
    ) {
        var t = template(level.getLevel(), type);
        if (t.isEmpty()) {
            VellelioCore.LOGGER.warn("Wayshrine {}: no ruin template; nothing placed at {}", type, core);
            return Optional.empty();
        }
        // The offset is rotated with the same rotation so the core lands on core. Offset (3, 0, 2)
        // under CLOCKWISE_90 becomes (-2, 0, 3), so origin = core - (-2, 0, 3).
        BlockPos origin = core.subtract(coreOffset(t.get()).rotate(rotation));
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotation).setRandom(random);
        if (clip != null) settings.setBoundingBox(clip);
        // The processor list is optional; without it the template is placed unprocessed.
        level.registryAccess().registry(Registries.PROCESSOR_LIST)
                .flatMap(r -> r.getOptional(PROCESSORS))
                .ifPresent(list -> list.list().forEach(settings::addProcessor));
        // Flag 2 sends the blocks to clients without neighbour updates; the template origin is
        // also its pivot.
        t.get().placeInWorld(level, origin, origin, settings, random, 2);
        // During world generation the accessor is not a ServerLevel, so this is skipped and the
        // core registers through onLoad when its chunk loads.
        if (level instanceof ServerLevel sl && sl.getBlockEntity(core) instanceof WayshrineCoreBlockEntity be) {
            // register the freshly placed core right away
            WayshrineService.onCoreLoaded(sl, core, be);
        }
        // The position is copied to an immutable one, so a mutable position passed by the caller
        // can't alter the result.
        return Optional.of(core.immutable());
    }

    /** Place the isle's shrine, of type {@link #ISLE_TYPE}, with its core at {@code floorCentre}. */
    public static Optional<BlockPos> placeIsleShrine(
            ServerLevelAccessor level, BlockPos floorCentre, Rotation rotation, RandomSource random,
            @Nullable BoundingBox clip
    ) {
        // If the data defines no such type, placeRuin logs a warning and nothing is placed.
        return placeRuin(level, ISLE_TYPE, floorCentre, rotation, random, clip);
    }
}
