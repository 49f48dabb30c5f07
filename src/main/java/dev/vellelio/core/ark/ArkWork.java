package dev.vellelio.core.ark;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** Work-block checks for an island's rules: finding a block that meets a rule
 *  (block or tag, plus a blockstate, kinetic or energy condition) and
 *  validating rule configuration. */
public final class ArkWork {
    // Scan extent below and above the island top.
    public static final int BELOW = 3;
    /**
     * Scans from 3 below to 12 above the top, inclusive: 16 layers.
     */
    public static final int ABOVE = 12;
    /** Kinetic speed probe; answers 0 until replaced. */
    public static volatile java.util.function.ToDoubleBiFunction<net.minecraft.world.level.Level, BlockPos> kineticSpeed = (l, p) -> 0.0;

    private ArkWork() {}

    /** The first loaded, non-air block within the island's radius (+1) around
     *  the top, from BELOW under to ABOVE over it, that satisfies any rule. */
    public static Optional<BlockPos> find(ServerLevel level, BlockPos top, int ageIndex, List<ArkData.Work> rules) {
        // One block wider than the island radius.
        int r = dev.vellelio.core.origin.OriginArena.arkRadius(ageIndex) + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Lowest layer first, then x and z; within one block, rules are tried in list order. The
        // first match wins.
        for (int y = top.getY() - BELOW; y <= top.getY() + ABOVE; y++)
            for (int x = -r; x <= r; x++)
                for (int z = -r; z <= r; z++) {
                    // Circular footprint. Example: r = 3 keeps (3, 0) (9 ≤ 9) but skips (2, 3) (13
                    // > 9).
                    if (x * x + z * z > r * r) continue;
                    m.set(top.getX() + x, y, top.getZ() + z);
                    // Unloaded positions are skipped rather than read.
                    if (!level.isLoaded(m)) continue;
                    BlockState st = level.getBlockState(m);
                    if (st.isAir()) continue;
                    for (ArkData.Work w : rules)
                        if (satisfies(level, m, st, w)) return Optional.of(m.immutable());
                }
        return Optional.empty();
    }

    /** Whether the block at {@code pos} meets the rule: the block/tag first,
     *  then its condition — Blockstate = property value(s) or minimum,
     *  Kinetic = speed >= rpm, Energy = stored energy >= amount. */
    public static boolean satisfies(Level level, BlockPos pos, BlockState st, ArkData.Work w) {
        if (!isBlock(st, w)) return false;
        return switch (w.type()) {
            case BLOCKSTATE -> property(st, w);
            // Absolute speed, so either rotation direction counts.
            case KINETIC -> Math.abs(kineticSpeed.applyAsDouble(level, pos)) >= w.rpm();
            // Energy can only be read on a ServerLevel; any other level never satisfies.
            case ENERGY -> level instanceof ServerLevel sl
                    && dev.vellelio.core.shrine.ShrineService.storedEnergy(sl, List.of(pos)) >= w.amount();
        };
    }

    /** The rule's block id or tag matches the block state. */
    static boolean isBlock(BlockState st, ArkData.Work w) {
        // A non-empty block id takes precedence and the tag is then ignored.
        if (!w.block().isEmpty()) {
            ResourceLocation id = ResourceLocation.tryParse(w.block());
            // An unparsable id never matches.
            return id != null && BuiltInRegistries.BLOCK.getKey(st.getBlock()).equals(id);
        }
        ResourceLocation tag = ResourceLocation.tryParse(w.tag());
        return tag != null && st.is(TagKey.create(Registries.BLOCK, tag));
    }

    /** Property target: the value is one of the listed values or, without
     *  values, an integer property >= min. */
    private static boolean property(BlockState st, ArkData.Work w) {
        for (Property<?> p : st.getProperties()) {
            if (!p.getName().equals(w.property())) continue;
            // Listed values are compared with the property's serialized value name, not with the
            // value object.
            if (!w.values().isEmpty()) return w.values().contains(valueName(st, p));
            // Without listed values, only an integer property can pass; any other type fails.
            return p instanceof IntegerProperty ip && st.getValue(ip) >= w.min();
        }
        return false; // this block lacks the property
    }

    /**
     * The type parameter ties the value to its property so getName accepts it.
     */
    private static <T extends Comparable<T>> String valueName(BlockState st, Property<T> p) {
        return p.getName(st.getValue(p));
    }

    /** Block ids of block rules that don't parse or aren't registered. Tag
     *  rules are not checked. */
    public static List<String> unknownBlocks(List<ArkData.Work> rules) {
        // Tag rules are skipped entirely.
        return rules.stream().filter(w -> !w.block().isEmpty())
                .map(ArkData.Work::block).filter(b -> {
                    var id = ResourceLocation.tryParse(b);
                    return id == null || !BuiltInRegistries.BLOCK.containsKey(id);
                }).toList();
    }

    /** Whether the rule's property exists on its block (or on some block of
     *  its tag) with every listed value valid, or, without values, as an
     *  integer property. An unknown block or unparsable tag never fits. */
    public static boolean propertyFits(ArkData.Work w) {
        java.util.List<net.minecraft.world.level.block.Block> blocks;
        if (!w.block().isEmpty()) {
            ResourceLocation id = ResourceLocation.tryParse(w.block());
            if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return false;
            blocks = java.util.List.of(BuiltInRegistries.BLOCK.get(id));
        } else {
            ResourceLocation tag = ResourceLocation.tryParse(w.tag());
            if (tag == null) return false;
            // An unbound tag gives an empty list, so the rule does not fit.
            blocks = BuiltInRegistries.BLOCK.getTag(TagKey.create(net.minecraft.core.registries.Registries.BLOCK, tag))
                    .map(h -> h.stream().map(net.minecraft.core.Holder::value).toList())
                    .orElse(java.util.List.of());
        }
        for (net.minecraft.world.level.block.Block b : blocks) {
            var p = b.getStateDefinition().getProperty(w.property());
            if (p == null) continue;
            if (w.values().isEmpty()) {
                // One block in the tag having the property is enough.
                if (p instanceof net.minecraft.world.level.block.state.properties.IntegerProperty) return true;
            } else if (w.values().stream().allMatch(v -> p.getValue(v).isPresent())) return true;
        }
        return false;
    }

    /** Whether the rule's block is registered, or its tag currently holds at
     *  least one block. */
    public static boolean resolvable(ArkData.Work w) {
        // An unregistered or unparsable block id is not resolvable.
        if (!w.block().isEmpty()) return unknownBlocks(java.util.List.of(w)).isEmpty();
        ResourceLocation tag = ResourceLocation.tryParse(w.tag());
        // Depends on the tag bindings loaded at the time of the call.
        return tag != null && BuiltInRegistries.BLOCK.getTag(TagKey.create(Registries.BLOCK, tag))
                .map(h -> h.size() > 0).orElse(false);
    }
}
