// Stand-in for Modonomicon's state matchers: any, air, display, block, blockstate, tag and predicate.
package com.klikli_dev.modonomicon.multiblock.matcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.klikli_dev.modonomicon.api.multiblock.StateMatcher;
import com.klikli_dev.modonomicon.api.multiblock.TriPredicate;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.LongFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The matchers of Modonomicon's JSON ({@code {"type": "modonomicon:block", "block": "ns:id"}},
 * {@code modonomicon:blockstate} with {@code "block": "ns:id[prop=value,..]"}, {@code modonomicon:tag} with
 * {@code "tag"} and optional {@code "props"}, {@code modonomicon:display}, {@code modonomicon:any},
 * {@code modonomicon:predicate} with {@code "predicate"}). A plain string stands for a block, a state
 * ({@code [..]}) or a tag ({@code #..}). Air and accept-anything cells do not count toward the total. Blocks are looked up when tested, so registries may fill later;
 * an unknown block matches nothing.
 */
public final class Matchers {
    private static final String NS = "modonomicon";

    /** Matches anything. */
    public static final StateMatcher ANY = matcher("any", false, t -> Blocks.AIR.defaultBlockState(), (l, p, s) -> true);
    /** Matches air only. */
    public static final StateMatcher AIR = matcher("predicate", false, t -> Blocks.AIR.defaultBlockState(), (l, p, s) -> s.isAir());

    private Matchers() {
    }

    /** Reads a mapping value. */
    public static StateMatcher fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) {
            String s = json.getAsString();
            if (s.startsWith("#")) return tag(ResourceLocation.parse(s.substring(1)), "");
            return s.indexOf('[') >= 0 ? blockState(s) : block(ResourceLocation.parse(s));
        }
        JsonObject o = json.getAsJsonObject();
        String type = o.has("type") ? o.get("type").getAsString() : NS + ":block";
        return switch (ResourceLocation.parse(type).getPath()) {
            case "any" -> ANY;
            case "display" -> display(o.has("display") ? o.get("display").getAsString() : "minecraft:air");
            case "block" -> block(ResourceLocation.parse(o.get("block").getAsString()));
            case "blockstate" -> blockState(o.get("block").getAsString());
            case "tag" -> tag(ResourceLocation.parse(o.get("tag").getAsString().replaceFirst("^#", "")),
                    o.has("props") ? o.get("props").getAsString() : "");
            case "predicate" -> predicate(ResourceLocation.parse(o.get("predicate").getAsString()));
            // Modonomicon also defines a blockstateproperty matcher; this stub has no case for it,
            // so such a mapping throws here and its whole multiblock is skipped by the loader.
            default -> throw new IllegalArgumentException("Unknown multiblock matcher type " + type);
        };
    }

    /** A display-only cell: shows a block, accepts anything. */
    public static StateMatcher display(String state) {
        Parsed parsed = Parsed.of(state);
        return matcher("display", false, t -> parsed.display(), (l, p, s) -> true);
    }

    /** Any state of the block. */
    public static StateMatcher block(ResourceLocation id) {
        return matcher("block", true, t -> blockOf(id).map(Block::defaultBlockState).orElse(Blocks.AIR.defaultBlockState()),
                (l, p, s) -> blockOf(id).map(s::is).orElse(false));
    }

    /** The block with the listed property values (others free). */
    public static StateMatcher blockState(String state) {
        Parsed parsed = Parsed.of(state);
        return matcher("blockstate", true, t -> parsed.display(), (l, p, s) -> parsed.test(s));
    }

    /** Any block of the tag, with the listed property values ("[a=b,..]" or "a=b,.."). */
    public static StateMatcher tag(ResourceLocation tag, String props) {
        TagKey<Block> key = TagKey.create(Registries.BLOCK, tag);
        Map<String, String> wanted = Parsed.props(props.replaceAll("^\\[|]$", ""));
        // The ticks argument is ignored, so a tag cell always shows its first member (air when the
        // tag is empty), whereas Modonomicon cycles the displayed block through the tag over time.
        return matcher("tag", true, t -> {
            for (Holder<Block> h : BuiltInRegistries.BLOCK.getTagOrEmpty(key)) return h.value().defaultBlockState();
            return Blocks.AIR.defaultBlockState();
        }, (l, p, s) -> s.is(key) && Parsed.hasProps(s, wanted));
    }

    /** A named predicate: {@code modonomicon:air}, {@code modonomicon:non_solid}; others accept anything. */
    public static StateMatcher predicate(ResourceLocation id) {
        return switch (id.getPath()) {
            case "air" -> AIR;
            case "non_solid" -> matcher("predicate", true, t -> Blocks.AIR.defaultBlockState(), (l, p, s) -> !s.isSolid());
            default -> ANY;
        };
    }

    private static Optional<Block> blockOf(ResourceLocation id) {
        return BuiltInRegistries.BLOCK.containsKey(id) ? Optional.of(BuiltInRegistries.BLOCK.get(id)) : Optional.empty();
    }

    private static StateMatcher matcher(String type, boolean counts, LongFunction<BlockState> display,
                                        TriPredicate<BlockGetter, BlockPos, BlockState> test) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(NS, type);
        return new StateMatcher() {
            @Override
            public ResourceLocation getType() {
                return id;
            }

            @Override
            public boolean countsTowardsTotalBlocks() {
                return counts;
            }

            @Override
            public BlockState getDisplayedState(long ticks) {
                return display.apply(ticks);
            }

            @Override
            public TriPredicate<BlockGetter, BlockPos, BlockState> getStatePredicate() {
                return test;
            }
        };
    }

    /** A "ns:id[prop=value,..]" string. */
    private record Parsed(ResourceLocation block, Map<String, String> props) {
        static Parsed of(String s) {
            int b = s.indexOf('[');
            if (b < 0) return new Parsed(ResourceLocation.parse(s.trim()), Map.of());
            int e = s.lastIndexOf(']');
            return new Parsed(ResourceLocation.parse(s.substring(0, b).trim()), props(s.substring(b + 1, e < 0 ? s.length() : e)));
        }

        static Map<String, String> props(String list) {
            Map<String, String> out = new LinkedHashMap<>();
            for (String kv : list.split(",")) {
                int eq = kv.indexOf('=');
                if (eq > 0) out.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
            return out;
        }

        boolean test(BlockState s) {
            return blockOf(block).map(s::is).orElse(false) && hasProps(s, props);
        }

        BlockState display() {
            BlockState state = blockOf(block).map(Block::defaultBlockState).orElse(Blocks.AIR.defaultBlockState());
            for (Map.Entry<String, String> e : props.entrySet()) {
                for (Property<?> p : state.getProperties()) {
                    if (p.getName().equals(e.getKey())) state = with(state, p, e.getValue());
                }
            }
            return state;
        }

        static boolean hasProps(BlockState s, Map<String, String> wanted) {
            for (Map.Entry<String, String> e : wanted.entrySet()) {
                boolean ok = false;
                for (Property<?> p : s.getProperties()) {
                    if (p.getName().equals(e.getKey()) && valueName(s, p).equals(e.getValue())) ok = true;
                }
                if (!ok) return false;
            }
            return true;
        }

        private static <T extends Comparable<T>> String valueName(BlockState s, Property<T> p) {
            return p.getName(s.getValue(p));
        }

        private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> p, String value) {
            return p.getValue(value).map(v -> s.setValue(p, v)).orElse(s);
        }
    }
}
