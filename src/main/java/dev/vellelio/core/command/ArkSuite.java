/*
 * A self-test suite named "ark" that SelfTest runs with a Recorder. run registers five named
 * tests. Each test is a lambda that fails through SelfTest.check with a message and otherwise
 * returns a summary string. data_loaded and sample_ids inspect the loaded Ark rules against the
 * game registries. stage_templates and arena_v3 read the Origin level and its saved arena data,
 * and sockets checks the socket geometry and reports how many are lit. No test grants or changes
 * progress.
 */
package dev.vellelio.core.command;

import dev.vellelio.core.ark.ArkData;
import dev.vellelio.core.ark.ArkDataLoader;
import dev.vellelio.core.ark.ArkGrowth;
import dev.vellelio.core.ark.ArkProgress;
import dev.vellelio.core.ark.ArkRegistry;
import dev.vellelio.core.ark.ArkRules;
import dev.vellelio.core.ark.ArkService;
import dev.vellelio.core.ark.ArkWork;
import dev.vellelio.core.origin.OriginArena;
import dev.vellelio.core.origin.OriginSavedData;
import dev.vellelio.core.origin.OriginService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;

/**
 * Self-test of the Ark data, the arena plinths and the altar sockets.
 * Everything is read, nothing is granted.
 */
public final class ArkSuite implements SelfTest.Suite {
    private final MinecraftServer server;

    public ArkSuite(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public String name() {
        return "ark";
    }

    @Override
    public void run(SelfTest.Recorder r) {
        // The data is fetched once, so every test below checks the same loaded snapshot.
        ArkData d = ArkDataLoader.current();

        r.test("data_loaded", () -> {
            SelfTest.check(d.errors().isEmpty(), "errors " + d.errors());
            // Exactly nine island rule sets are required, one per age index 0 to 8.
            SelfTest.check(d.islands().size() == 9, "rules for " + d.islands().keySet());
            for (int i = 0; i < 9; i++) {
                // orElseThrow fails the test if any index from 0 to 8 has no rules.
                ArkData.Island isl = d.island(i).orElseThrow();
                // The condition works both ways: islands 3 and up must have a crown, and islands 0
                // to 2 must not.
                SelfTest.check(isl.hasCrown() == (i >= 3),
                        "age_" + i + ": a crown from the Arcane island on, and only there");
            }
            return d.islands().size() + " islands"
                    + (d.skipped().isEmpty() ? "" : "; left out until their items exist: " + d.skipped());
        });

        r.test("sample_ids", () -> {
            List<String> out = new ArrayList<>();
            for (ArkData.Island isl : d.islands().values()) {
                for (ArkData.Flora f : isl.flora()) {
                    int n = members(f.what());
                    // The needed count is distinct when positive, else 1: distinct 3 needs three
                    // registered members, and distinct 0 needs one.
                    SelfTest.check(n >= (f.distinct() > 0 ? f.distinct() : 1),
                            isl.age() + ": flora " + f.what() + " has " + n
                                    + " registered items, needs " + f.needed());
                }
                for (String e : isl.fauna()) {
                    // tryParse gives null for a malformed id, which counts as unregistered before
                    // any registry lookup.
                    ResourceLocation id = ResourceLocation.tryParse(e);
                    SelfTest.check(id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id),
                            isl.age() + ": fauna " + e + " is not registered");
                }
                // Not every work alternative has to be registered, but at
                // least one of them must be.
                SelfTest.check(isl.work().stream().anyMatch(ArkWork::resolvable),
                        isl.age() + ": no work rule names a registered block " + isl.work());
                for (ArkData.Work w : isl.work()) {
                    // The property check runs only for blockstate rules whose block resolves, so
                    // unresolvable alternatives are not failed twice.
                    if (w.type() == ArkData.WorkType.BLOCKSTATE && ArkWork.resolvable(w)) {
                        SelfTest.check(ArkWork.propertyFits(w),
                                isl.age() + ": no block of " + w + " has that property and value");
                    }
                }
                for (ArkData.CrownEntry c : isl.crown()) {
                    SelfTest.check(members(c.what()) > 0,
                            isl.age() + ": crown " + c.what() + " resolves to no item");
                }
                // Unregistered alternatives are only listed in the summary once the check above
                // has passed.
                List<String> unknown = ArkWork.unknownBlocks(isl.work());
                out.add(isl.age() + (unknown.isEmpty() ? "" : " (work alternatives not registered: " + unknown + ")"));
            }
            return "ids resolve on " + String.join(", ", out);
        });

        r.test("stage_templates", () -> {
            ServerLevel level = OriginService.level(server);
            SelfTest.check(level != null, "The Origin is not loaded");
            List<String> out = new ArrayList<>();
            for (ArkData.Island isl : d.islands().values()) {
                BlockPos top = OriginArena.islandTop(isl.island());
                int sizes = 0;
                for (String s : isl.stages()) {
                    Optional<List<ArkGrowth.Step>> blocks =
                            ArkGrowth.blocks(level, ResourceLocation.parse(s), top);
                    SelfTest.check(blocks.isPresent() && !blocks.get().isEmpty(), s + " missing or empty");
                    // Every block must lie within the island radius plus one.
                    int reach = OriginArena.arkRadius(isl.island()) + 1;
                    for (ArkGrowth.Step st : blocks.get()) {
                        int dx = st.pos().getX() - top.getX();
                        int dz = st.pos().getZ() - top.getZ();
                        SelfTest.check(dx * dx + dz * dz <= reach * reach,
                                s + ": block at " + dx + " " + dz + " lies beyond the island");
                    }
                    // The total counts blocks across all stages of one island.
                    sizes += blocks.get().size();
                }
                out.add(isl.age() + " " + sizes);
            }
            return "blocks per island: " + String.join(", ", out);
        });

        r.test("arena_v3", () -> {
            ServerLevel level = OriginService.level(server);
            SelfTest.check(level != null, "The Origin is not loaded");
            OriginSavedData sd = OriginSavedData.get(server);
            // The arena layout must be exactly version 3.
            SelfTest.check(sd.arenaVersion() == 3,
                    "arena v" + sd.arenaVersion() + ", expected v3");
            List<String> missing = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                ArkProgress p = sd.ark().island(i);
                // Long.MIN_VALUE marks an island with no recorded plinth; any other value is
                // decoded as a packed position whose block must be the plinth.
                if (p.plinth() == Long.MIN_VALUE
                        || !level.getBlockState(BlockPos.of(p.plinth())).is(ArkRegistry.ARK_PLINTH.get())) {
                    missing.add("age_" + i);
                }
            }
            SelfTest.check(missing.isEmpty(), "no plinth on " + missing);
            // Every one of the nine islands has been checked by this point.
            return "arena v" + sd.arenaVersion() + ", " + "nine plinths stand";
        });

        r.test("sockets", () -> {
            Set<Long> seen = new HashSet<>();
            for (int i = 0; i < 9; i++) {
                int[] s = ArkRules.socket(i);
                // x goes into the high 32 bits and y, masked against sign extension, into the low
                // 32, so (1, -1) packs to 0x00000001FFFFFFFF; add returns false on a repeated
                // cell.
                SelfTest.check(seen.add((long) s[0] << 32 ^ (s[1] & 0xffffffffL)),
                        "socket " + i + " shares its cell");
                double dist = Math.hypot(s[0], s[1]);
                // Sockets must sit on a ring from 2.5 to 3.7: (3, 0) at 3.0 and (2, 2) at 2.83
                // pass, while (3, 3) at 4.24 fails.
                SelfTest.check(dist >= 2.5 && dist <= 3.7,
                        "socket " + i + " off the ring (" + dist + ")");
            }
            // Lit sockets are counted from the completed-island mask, one bit per island.
            int mask = OriginSavedData.get(server).ark().completeMask();
            return "nine sockets around the altar; lit " + Integer.bitCount(mask)
                    + (ArkService.awake(server) ? "" : " (the islands sleep until the finale)");
        });
    }

    /**
     * Counts the registered items a selector names: listed ids that parse and are registered, or
     * the size of the item tag.
     */
    private static int members(ArkData.Selector s) {
        if (!s.byTag()) {
            return (int) s.ids().stream()
                    .map(ResourceLocation::tryParse)
                    .filter(id -> id != null && BuiltInRegistries.ITEM.containsKey(id))
                    .count();
        }
        ResourceLocation tag = ResourceLocation.tryParse(s.tag());
        // A malformed tag id or a tag absent from the item registry counts as 0 members.
        return tag == null ? 0
                : BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, tag))
                        .map(h -> h.size()).orElse(0);
    }
}
