// Stand-in for Modonomicon's DenseMultiblock: a pattern given layer by layer, top layer first.
package com.klikli_dev.modonomicon.multiblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.modonomicon.api.multiblock.StateMatcher;
import com.klikli_dev.modonomicon.multiblock.matcher.Matchers;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A dense multiblock: {@code "pattern"} is a list of layers from top to bottom, each a list of rows
 * (z), each row a string of cells (x); {@code "mapping"} maps a character to a matcher. Unless mapped,
 * {@code ' '} and {@code '0'} (the centre) accept anything and {@code '_'} wants air.
 */
public class DenseMultiblock implements Multiblock {
    public static final ResourceLocation TYPE = ResourceLocation.fromNamespaceAndPath("modonomicon", "dense");

    private final ResourceLocation id;
    private final char[][][] cells;
    private final Map<Character, StateMatcher> mapping;
    private final Vec3i size;
    private final BlockPos center;
    private final boolean symmetrical;

    public DenseMultiblock(ResourceLocation id, String[][] pattern, Map<Character, StateMatcher> mapping, boolean symmetrical) {
        this.id = id;
        this.symmetrical = symmetrical;
        this.mapping = new HashMap<>(mapping);
        // This stub lets ' ' match anything and makes '_' require air; Modonomicon's dense
        // multiblocks use them the other way round, with ' ' for air and '_' for any block.
        this.mapping.putIfAbsent(' ', Matchers.ANY);
        this.mapping.putIfAbsent('_', Matchers.AIR);
        this.mapping.putIfAbsent('0', Matchers.ANY);
        int sy = pattern.length;
        int sz = 0;
        int sx = 0;
        for (String[] layer : pattern) {
            sz = Math.max(sz, layer.length);
            for (String row : layer) sx = Math.max(sx, row.length());
        }
        this.size = new Vec3i(sx, sy, sz);
        this.cells = new char[sx][sy][sz];
        BlockPos c = null;
        for (int i = 0; i < sy; i++) {
            int y = sy - 1 - i;
            for (int z = 0; z < sz; z++) {
                String row = z < pattern[i].length ? pattern[i][z] : "";
                for (int x = 0; x < sx; x++) {
                    char ch = x < row.length() ? row.charAt(x) : ' ';
                    if (!this.mapping.containsKey(ch)) {
                        throw new IllegalArgumentException("Multiblock " + id + ": character '" + ch + "' is not mapped");
                    }
                    if (ch == '0') {
                        if (c != null) throw new IllegalArgumentException("Multiblock " + id + ": more than one '0'");
                        c = new BlockPos(x, y, z);
                    }
                    cells[x][y][z] = ch;
                }
            }
        }
        this.center = c != null ? c : new BlockPos(sx / 2, 0, sz / 2);
    }

    /** Reads the JSON of {@code data/<ns>/modonomicon/multiblocks/<path>.json}. */
    public static DenseMultiblock fromJson(ResourceLocation id, JsonObject json) {
        JsonArray layers = json.getAsJsonArray("pattern");
        String[][] pattern = new String[layers.size()][];
        for (int i = 0; i < layers.size(); i++) {
            JsonArray rows = layers.get(i).getAsJsonArray();
            pattern[i] = new String[rows.size()];
            for (int j = 0; j < rows.size(); j++) pattern[i][j] = rows.get(j).getAsString();
        }
        Map<Character, StateMatcher> mapping = new HashMap<>();
        if (json.has("mapping")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("mapping").entrySet()) {
                if (e.getKey().length() != 1) {
                    throw new IllegalArgumentException("Multiblock " + id + ": mapping key '" + e.getKey() + "' is not one character");
                }
                mapping.put(e.getKey().charAt(0), Matchers.fromJson(e.getValue()));
            }
        }
        boolean symmetrical = json.has("symmetrical") && json.get("symmetrical").getAsBoolean();
        return new DenseMultiblock(id, pattern, mapping, symmetrical);
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public ResourceLocation getType() {
        return TYPE;
    }

    @Override
    public boolean isSymmetrical() {
        return symmetrical;
    }

    @Override
    public Vec3i getSize() {
        return size;
    }

    /** The centre cell in pattern coordinates. */
    public BlockPos getCenter() {
        return center;
    }

    /** The character of a cell in pattern coordinates. */
    public char getCharacter(int x, int y, int z) {
        return cells[x][y][z];
    }

    /** The matcher of a character. */
    @Nullable
    public StateMatcher getMatcher(char c) {
        return mapping.get(c);
    }

    @Override
    public Pair<BlockPos, Collection<SimulateResult>> simulate(Level level, BlockPos anchor, Rotation rotation,
                                                               boolean forView, boolean disableOffset) {
        BlockPos disp = disableOffset ? BlockPos.ZERO
                : new BlockPos(-center.getX(), -center.getY() + (forView ? 1 : 0), -center.getZ()).rotate(rotation);
        BlockPos origin = anchor.offset(disp.getX(), disp.getY(), disp.getZ());
        List<SimulateResult> out = new ArrayList<>();
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockPos world = origin.offset(new BlockPos(x, y, z).rotate(rotation));
                    char ch = cells[x][y][z];
                    out.add(new Result(world, mapping.get(ch), ch));
                }
            }
        }
        return Pair.of(origin, out);
    }

    @Nullable
    @Override
    public Rotation validate(Level level, BlockPos center) {
        for (Rotation r : symmetrical ? new Rotation[] {Rotation.NONE} : Rotation.values()) {
            if (validate(level, center, r)) return r;
        }
        return null;
    }

    @Override
    public boolean validate(Level level, BlockPos center, Rotation rotation) {
        for (SimulateResult r : simulate(level, center, rotation, false, false).getSecond()) {
            if (!r.test(level, rotation)) return false;
        }
        return true;
    }

    @Override
    public boolean test(Level level, BlockPos start, int x, int y, int z, Rotation rotation) {
        BlockPos world = start.offset(new BlockPos(x, y, z).rotate(rotation));
        return matches(level, world, mapping.get(cells[x][y][z]), rotation);
    }

    /**
     * The world's state turned back by the rotation (so a pattern's facing matches a rotated build),
     * tested by the matcher.
     */
    static boolean matches(Level level, BlockPos pos, StateMatcher matcher, Rotation rotation) {
        BlockState state = level.getBlockState(pos).rotate(fixHorizontal(rotation));
        return matcher.getStatePredicate().test(level, pos, state);
    }

    /** The rotation that turns a world state back into pattern orientation. */
    static Rotation fixHorizontal(Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
            case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
            default -> rotation;
        };
    }

    private record Result(BlockPos pos, StateMatcher matcher, char ch) implements SimulateResult {
        @Override
        public BlockPos getWorldPosition() {
            return pos;
        }

        @Override
        public StateMatcher getStateMatcher() {
            return matcher;
        }

        @Override
        public Character getCharacter() {
            return ch;
        }

        @Override
        public boolean test(Level level, Rotation rotation) {
            return matches(level, pos, matcher, rotation);
        }
    }
}
