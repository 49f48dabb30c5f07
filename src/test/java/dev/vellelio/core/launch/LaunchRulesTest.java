/*
 * Checks the launch rules as pure functions and the parsing of launch data from JSON, pinning each
 * branch to expected values. The start and throttle tests fix the order in which unmet conditions
 * are reported and how redstone and manual throttle settings combine. The flight tests trace fuel
 * and progress over single ticks and over whole flights. The parsing tests build id-to-JSON maps
 * through files, parse them against the stub LOOKUP, and compare the resulting fuel, modules,
 * errors and skipped entries. TrenchShape is checked only through its cell list and firstFailure.
 */
package dev.vellelio.core.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.launch.LaunchRules.FlightTick;
import dev.vellelio.core.launch.LaunchRules.Start;
import dev.vellelio.core.launch.LaunchRules.Step;
import dev.vellelio.core.launch.LaunchRules.Wait;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** LaunchRules, LaunchCounts, TrenchShape and the parsing of the launch data, on their branches. */
class LaunchRulesTest {
    /** Every condition met but the one at {@code off} (-1: none), with that many ports. */
    private static Start start(int off, int ports) {
        // Index i of the array stands for the i-th entry of the wait order tested below, so
        // start(i, n) leaves unmet exactly the condition startWait is expected to name.
        boolean[] b = new boolean[10];
        Arrays.fill(b, true);
        if (off >= 0) {
            b[off] = false;
        }
        // Ports sit between the third and fourth conditions in the Start constructor. The last
        // argument is inverted, so a met condition there is passed as false, which lines up with
        // Wait.HELD at index 9.
        return new Start(b[0], b[1], b[2], ports, b[3], b[4], b[5], b[6], b[7], b[8], !b[9]);
    }

    @Test
    void startWaitNamesTheFirstUnmetCondition() {
        List<Wait> order = List.of(Wait.DISABLED, Wait.NO_CRADLE, Wait.UNFORMED, Wait.TRENCH, Wait.NO_PROBE,
                Wait.NO_MODULE, Wait.FUEL, Wait.OUTPUT_FULL, Wait.SKY_CLOSED, Wait.HELD);
        for (int i = 0; i < order.size(); i++) {
            // Each pass turns off one condition and uses one port, which is in range, so only that
            // condition can be the answer.
            assertEquals(order.get(i), LaunchRules.startWait(start(i, 1)));
        }
        // With every condition met, four ports gives NONE while zero and five give PORTS, so 1 and
        // 4 are accepted and 0 and 5 are not.
        assertEquals(Wait.NONE, LaunchRules.startWait(start(-1, 4)));
        assertEquals(Wait.PORTS, LaunchRules.startWait(start(-1, 0)));
        assertEquals(Wait.PORTS, LaunchRules.startWait(start(-1, 5)));
        // The third flag is false, ports are zero and every later condition is unmet, yet UNFORMED
        // is named, so it outranks PORTS and all the waits after it.
        assertEquals(Wait.UNFORMED, LaunchRules.startWait(new Start(true, true, false, 0, false, false, false, false, false, false, true)));
    }

    @Test
    void throttleStepsFromRedstoneAndByHand() {
        // Redstone with three steps: signal 0 gives 0, 1 and 5 give 1, 6 gives 2, and 15 and 20
        // both give 3, capped at the step count; with zero steps, signal 5 gives 0.
        assertEquals(List.of(0, 1, 1, 2, 3, 3, 0), List.of(LaunchRules.stepFromRedstone(0, 3), LaunchRules.stepFromRedstone(1, 3),
                LaunchRules.stepFromRedstone(5, 3), LaunchRules.stepFromRedstone(6, 3), LaunchRules.stepFromRedstone(15, 3),
                LaunchRules.stepFromRedstone(20, 3), LaunchRules.stepFromRedstone(5, 0)));
        // Manual stepping goes from 1 to 2 and wraps 3 back to 1; 0 and the out-of-range 9 both
        // restart at 1, as does a call with zero steps.
        assertEquals(List.of(2, 1, 1, 1, 1), List.of(LaunchRules.nextStep(1, 3), LaunchRules.nextStep(3, 3),
                LaunchRules.nextStep(0, 3), LaunchRules.nextStep(9, 3), LaunchRules.nextStep(2, 0)));
        // A nonzero redstone step of 3 overrides the manual 2. With redstone 0 the manual step is
        // used, clamped to 3 when it is 5 and raised to 1 when it is 0, and it is 1 when there are
        // no steps.
        assertEquals(List.of(2, 3, 3, 1, 1), List.of(LaunchRules.effectiveStep(2, 0, 3), LaunchRules.effectiveStep(2, 3, 3),
                LaunchRules.effectiveStep(5, 0, 3), LaunchRules.effectiveStep(0, 0, 3), LaunchRules.effectiveStep(2, 0, 0)));
    }

    @Test
    void flightBurnsFuelAsWorkLands() {
        // Burns 3 fuel for 4 progress, in the same burn, progress order as the JSON throttle
        // entries below.
        Step step = new Step(3, 4);
        // From 0 of 10 work with plenty of fuel, one tick adds 4 progress and burns 3; the flight
        // has neither landed nor run out of fuel.
        assertEquals(new FlightTick(4, 3, false, false), LaunchRules.flight(0, 10, 100, step));
        // From 8, progress is capped at the 10 of work and the flight lands, yet the full 3 fuel
        // is still burned.
        assertEquals(new FlightTick(10, 3, true, false), LaunchRules.flight(8, 10, 100, step));
        // With only 2 fuel, less than the step's burn of 3, nothing advances or burns and the
        // out-of-fuel flag is set.
        assertEquals(new FlightTick(5, 0, false, true), LaunchRules.flight(5, 10, 2, step));
        // A flight already at its work lands again with no burn, and zero fuel does not set the
        // out-of-fuel flag.
        assertEquals(new FlightTick(10, 0, true, false), LaunchRules.flight(10, 10, 0, step));
        // 10 work at 4 per tick takes 3 ticks, rounded up, and 3 ticks at 3 fuel each is the 9
        // below.
        assertEquals(3, LaunchRules.flightTicks(10, step));
        assertEquals(9, LaunchRules.flightFuel(10, step));
        // A step with zero progress can never finish, which is reported as Long.MAX_VALUE ticks.
        assertEquals(Long.MAX_VALUE, LaunchRules.flightTicks(10, new Step(1, 0)));
        // percent gives 50 of 200 as 25, caps 300 of 200 at 100, and gives 0 for a zero total.
        assertEquals(List.of(25, 100, 0), List.of(LaunchRules.percent(50, 200), LaunchRules.percent(300, 200), LaunchRules.percent(5, 0)));
    }

    @Test
    void countsSumOneModuleOrAll() {
        Map<String, Long> counts = Map.of("vellelio:sampler_module", 2L, "vellelio:deep_space_module", 3L);
        assertEquals(2, LaunchCounts.sum(counts, "vellelio:sampler_module"));
        assertEquals(0, LaunchCounts.sum(counts, "vellelio:probe"));
        // A null module id sums every count, 2 + 3 = 5, while an id absent from the map gives 0.
        assertEquals(5, LaunchCounts.sum(counts, null));
    }

    @Test
    void trenchShapeListsChannelOpeningAndWallsCeilingLast() {
        // Half of the 72 cells are walls.
        assertEquals(72, TrenchShape.CELLS.size());
        assertEquals(36, TrenchShape.wallCount());
        // firstFailure returns the first cell in list order that fails the predicate, and null
        // when every cell passes.
        assertNull(TrenchShape.firstFailure(c -> true));
        // These fix where the first wall, the first opening and the first cell deeper than DEPTH
        // sit in the list.
        assertEquals(new TrenchShape.Cell(-1, -1, 1, TrenchShape.Kind.WALL),
                TrenchShape.firstFailure(c -> c.kind() != TrenchShape.Kind.WALL));
        assertEquals(new TrenchShape.Cell(TrenchShape.REACH + 1, -1, 1, TrenchShape.Kind.OPENING),
                TrenchShape.firstFailure(c -> c.kind() != TrenchShape.Kind.OPENING));
        assertEquals(new TrenchShape.Cell(0, -1, TrenchShape.DEPTH + 1, TrenchShape.Kind.WALL),
                TrenchShape.firstFailure(c -> c.depth() <= TrenchShape.DEPTH));
    }

    /** Registered unless named "missing"; "ore" items are ores; "late" items belong to Age 9. */
    static final LaunchData.Lookup LOOKUP = new LaunchData.Lookup() {
        @Override
        public boolean registered(String id) {
            // The matches are plain substrings, so both "v:missing_module" and "v:missing" are
            // unregistered.
            return !id.contains("missing");
        }

        @Override
        public String forbidden(String id) {
            // Ids containing "ore" are reported as ores; every other id goes to the real namespace
            // check, which the forbidden-namespace case below depends on.
            return id.contains("ore") ? "in #c:ores" : LaunchData.forbiddenNamespace(id);
        }

        @Override
        public AgeId age(String id) {
            // Only ids containing "late" report an Age here, which is what trips the later-Age
            // check.
            return id.contains("late") ? AgeId.AGE_9 : null;
        }
    };

    private static Map<String, JsonElement> files(String... idAndJson) {
        // A TreeMap hands the ids to parse in sorted order, so module/a is always seen before
        // module/b in the duplicate case below.
        Map<String, JsonElement> out = new TreeMap<>();
        for (int i = 0; i < idAndJson.length; i += 2) {
            // The arguments alternate between an id and its JSON text.
            out.put(idAndJson[i], JsonParser.parseString(idAndJson[i + 1]));
        }
        return out;
    }

    private static String fuelError(String json) {
        // Only a vellelio:fuel file and no modules are given, so the first error comes from the
        // fuel JSON.
        LaunchData d = LaunchData.parse(files("vellelio:fuel", json), Map.of(), LOOKUP);
        assertFalse(d.valid());
        return d.errors().get(0);
    }

    @Test
    void fuelParsing() {
        LaunchData none = LaunchData.parse(Map.of(), Map.of(), LOOKUP);
        // A missing fuel file is an error, yet the default throttle steps are still returned.
        assertEquals(List.of("fuel.json: missing; no probe can launch"), none.errors());
        assertEquals(LaunchRules.defaultSteps(), none.steps());
        // With both a:fuel and vellelio:fuel present, the vellelio file is the one used.
        LaunchData two = LaunchData.parse(files("a:fuel", "{\"fluid_tag\":\"a:x\",\"launch_mb\":1,\"throttle\":[{\"burn\":1,\"progress\":1}]}",
                "vellelio:fuel", "{\"fluid_tag\":\"#c:fuel\",\"launch_mb\":250.0,\"throttle\":[{\"burn\":1,\"progress\":1},{\"burn\":5,\"progress\":3}]}"),
                Map.of(), LOOKUP);
        // The "#c:fuel" tag loses its '#', and 250.0 is accepted as the whole number 250.
        assertEquals(new LaunchData.Fuel("c:fuel", 250, List.of(new Step(1, 1), new Step(5, 3))), two.fuel().orElseThrow());
        // Without vellelio:fuel, the a:fuel data is read even though b:fuel is an empty object.
        assertEquals("a:x", LaunchData.parse(files("a:fuel", "{\"fluid_tag\":\"a:x\",\"launch_mb\":1,\"throttle\":[{\"burn\":1,\"progress\":1}]}",
                "b:fuel", "{}"), Map.of(), LOOKUP).fuel().orElseThrow().fluidTag());
        String ok = "\"throttle\":[{\"burn\":1,\"progress\":1}]";
        // A tag without a namespace is refused here, whereas a bare module id below falls back to
        // minecraft:.
        assertTrue(fuelError("{\"fluid_tag\":\"fuel\",\"launch_mb\":1," + ok + "}").contains("needs a namespace"));
        // Fractional and negative launch_mb values are refused with the same message.
        assertTrue(fuelError("{\"fluid_tag\":\"c:f\",\"launch_mb\":1.5," + ok + "}").contains("launch_mb: a whole number"));
        assertTrue(fuelError("{\"fluid_tag\":\"c:f\",\"launch_mb\":-1," + ok + "}").contains("launch_mb: a whole number"));
        // A missing throttle, an empty throttle, and one whose second step only equals the first's
        // progress are each refused.
        assertTrue(fuelError("{\"fluid_tag\":\"c:f\",\"launch_mb\":1}").contains("throttle: a list"));
        assertTrue(fuelError("{\"fluid_tag\":\"c:f\",\"launch_mb\":1,\"throttle\":[]}").contains("one to 15 steps"));
        assertTrue(fuelError("{\"fluid_tag\":\"c:f\",\"launch_mb\":1,\"throttle\":[{\"burn\":1,\"progress\":2},{\"burn\":2,\"progress\":2}]}")
                .contains("faster than the one before"));
        // A top-level array instead of an object.
        assertTrue(fuelError("[]").contains("not an object"));
    }

    private static LaunchData modules(String... idAndJson) {
        // A valid one-step fuel file is always supplied, so any errors come from the modules.
        return LaunchData.parse(files("vellelio:fuel", "{\"fluid_tag\":\"c:f\",\"launch_mb\":1,\"throttle\":[{\"burn\":1,\"progress\":1}]}"),
                files(idAndJson), LOOKUP);
    }

    private static String module(String module, String age, int work, String returns) {
        return "{\"module\":\"" + module + "\",\"age\":\"" + age + "\",\"flight_work\":" + work + ",\"returns\":[" + returns + "]}";
    }

    @Test
    void moduleParsing() {
        // Module a is valid, b repeats a's module, and c names an unregistered module.
        LaunchData d = modules("v:module/a", module("stick", "age_7", 600, "{\"item\":\"vellelio:voidglass\",\"count\":4},{\"item\":\"v:glass\"}"),
                "v:module/b", module("minecraft:stick", "age_7", 1, "{\"item\":\"v:glass\"}"),
                "v:module/c", module("v:missing_module", "age_7", 1, "{\"item\":\"v:glass\"}"));
        // The bare "stick" is read as minecraft:stick, and a return without a count counts 1.
        assertEquals(new LaunchData.Module("v:module/a", "minecraft:stick", AgeId.AGE_7, 600,
                List.of(new LaunchData.Return("vellelio:voidglass", 4), new LaunchData.Return("v:glass", 1))), d.module("minecraft:stick").orElseThrow());
        // The file later in sorted order gets the duplicate error, which names the earlier one.
        assertEquals(List.of("v:module/b: module minecraft:stick already defined by v:module/a"), d.errors());
        // An unregistered module is skipped with a reason rather than listed among the errors.
        assertEquals(List.of("v:module/c (module v:missing_module is not registered)"), d.skipped());
        // Each pair is a module JSON and a fragment its single error must contain: an unknown Age,
        // zero flight_work, no returns, a count of 65, a forbidden namespace, an ore, an
        // unregistered item, and a return from a later Age.
        for (String[] bad : new String[][] {
                {module("v:m", "age_11", 1, "{\"item\":\"v:glass\"}"), "unknown Age age_11"},
                {module("v:m", "age_7", 0, "{\"item\":\"v:glass\"}"), "flight_work: a whole number"},
                {module("v:m", "age_7", 1, ""), "at least one return"},
                {module("v:m", "age_7", 1, "{\"item\":\"v:glass\",\"count\":65}"), "count: a whole number"},
                {module("v:m", "age_7", 1, "{\"item\":\"ad_astra:desh_ingot\"}"), "is an ad_astra item"},
                {module("v:m", "age_7", 1, "{\"item\":\"v:raw_ore\"}"), "is in #c:ores"},
                {module("v:m", "age_7", 1, "{\"item\":\"v:missing\"}"), "is not a registered item"},
                {module("v:m", "age_7", 1, "{\"item\":\"v:late_glass\"}"), "belongs to age_9, later than the module's age_7"}}) {
            List<String> errors = modules("v:module/m", bad[0]).errors();
            // Each bad module yields exactly one error, prefixed with its file id; on failure the
            // message shows all errors next to the expected fragment.
            assertTrue(errors.size() == 1 && errors.get(0).startsWith("v:module/m: ") && errors.get(0).contains(bad[1]), errors + " / " + bad[1]);
        }
    }
}
