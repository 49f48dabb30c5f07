/*
 * Checks the balance rule classes on literal input: parsing FE caps and the per-tick room left
 * under a cap, the share of fuel capacity that is burning and the rate it scales, and the ore
 * ladder's yields per ore and station, measured from recipe JSON against a metal table. The ore
 * ladder test builds one table and one recipe map, then runs every report on the same measures.
 */
package dev.vellelio.core.balance;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules of FeCaps, FuelShare and OreLadder. */
class BalanceRulesTest {
    @Test
    void feCapsParseWhatFitsAndSayWhyTheRestIsRejected() {
        // Spaces around the id and number are trimmed; bad lacks '=', 9999999999 is beyond int
        // range, and the repeated a:b keeps its last value 6 but still reports an error.
        FeCaps caps = FeCaps.parse(List.of("a:b=5", " c:d = 7 ", "bad", "e:f=9999999999", "a:b=6"));
        assertEquals(Map.of("a:b", 6, "c:d", 7), caps.caps());
        assertEquals(List.of("'bad' is not <block id>=<FE per tick>", "'e:f=9999999999': at most 2147483647 FE per tick",
                "'a:b=6': a:b is listed twice, the last entry counts"), caps.errors());
        // At tick 10 with 20 used of 50 there are 30 left and 80 used leaves 0; when the second
        // and third arguments differ, as 11 and 10, the full cap of 50 comes back.
        assertEquals(30, FeCaps.room(50, 10, 10, 20));
        assertEquals(0, FeCaps.room(50, 10, 10, 80));
        assertEquals(50, FeCaps.room(50, 11, 10, 80));
    }

    @Test
    void fuelShareScalesByTheBurningCapacity() {
        // The expected 0.5 is 2 burning out of 4 capacity in all, so the entry of -1 adds nothing
        // to either sum.
        assertEquals(0.5f, FuelShare.share(new float[] {2, 2, -1}, new boolean[] {true, false, true}));
        assertEquals(0f, FuelShare.share(new float[] {0}, new boolean[] {true}));
        // 10 × 0.55 = 5.5 is cut down to 5, a share above 1 is held at the full rate 10, and a
        // zero rate or a zero share gives 0.
        assertEquals(5, FuelShare.scaledRate(10, 0.55f));
        assertEquals(10, FuelShare.scaledRate(10, 1.2f));
        assertEquals(0, FuelShare.scaledRate(0, 0.5f));
        assertEquals(0, FuelShare.scaledRate(10, 0f));
    }

    static JsonObject json(String s) {
        // Swaps single quotes for double so the JSON stays readable inside Java strings.
        return JsonParser.parseString(s.replace('\'', '"')).getAsJsonObject();
    }

    @Test
    void oreLadderFindsEachKindOfDeviation() {
        // Each station's factor is the table's expected yield per ore; the metal also lists a
        // station ghost that has no definition.
        OreLadder ladder = new OreLadder(json("{'grade_mb': {'normal': 25}, 'tolerance': 0.1,"
                + "'units': {'item_mb': 100, 'nugget_mb': 10, 'slurry_mb_per_ingot': 200},"
                + "'powder': {'station_type': 'x:quern'}, 'neutral_types': {'types': []}, 'stations': {"
                + "'mill': {'type': 'x:mill', 'age': 'age_1', 'kind': 'tech', 'factor': 4},"
                + "'press': {'type': 'x:press', 'age': 'age_3', 'kind': 'tech', 'factor': 3},"
                + "'spell': {'type': 'x:spell', 'age': 'age_2', 'kind': 'magic', 'factor': 8},"
                + "'sieve': {'type': 'x:sieve', 'age': 'age_4', 'kind': 'tech', 'factor': 1}},"
                + "'metals': {'copper': {'first_age': 'dawn', 'stations': ['mill', 'press', 'spell', 'sieve', 'ghost'],"
                + "'ores': ['x:ore/{g}_copper']}}}"));
        String ore = "{'item': 'x:ore/normal_copper'}";
        // The yields fit the units over the 25 mb normal grade, a dust counting as item_mb: mill
        // gives one dust, 100 / 25 = 4.0; spell two dusts, 8.0; press five 10 mb nuggets, 50 / 25
        // = 2.0.
        List<OreLadder.Measure> m = ladder.measure(Map.of(
                "r:mill", json("{'type': 'x:mill', 'ingredient': " + ore
                        + ", 'results': [{'id': 'x:dust_copper'}, {'id': 'x:powder/copper', 'count': 5}]}"),
                "r:quern", json("{'type': 'x:quern', 'ingredient': {'item': 'x:powder/copper'}, 'result': {'id': 'x:copper_nugget'}}"),
                "r:press", json("{'type': 'x:press', 'ingredient': " + ore + ", 'result': {'id': 'x:copper_nugget', 'count': 5}}"),
                "r:spell", json("{'type': 'x:spell', 'ingredient': " + ore + ", 'result': {'id': 'x:dust_copper', 'count': 2}}"),
                "r:smash", json("{'type': 'x:smash', 'ingredient': " + ore + ", 'result': {'id': 'x:copper_ingot'}}")));
        // The undefined station 'ghost' is skipped; sieve has no recipe; press is off the table; mill and spell fit.
        assertEquals(List.of("x:ore/normal_copper: press 2.000 (r:press), table 3.0",
                "x:ore/normal_copper: no sieve recipe (x:sieve)"), ladder.tableDeviations(m));
        List<OreLadder.Entry> e = ladder.entries(m);
        // The mill chain adds the powder route: five powders, each ground by the quern into a 10
        // mb nugget, add 2.0 to the mill's 4.0 for 6.0.
        assertTrue(e.contains(new OreLadder.Entry("x:ore/normal_copper", "mill+powder", "age_6", "tech", 6.0)), e.toString());
        assertEquals(List.of("x:ore/normal_copper: press at age_3 gives 2.000, an earlier Age already 4.000"), ladder.stepsBack(e));
        assertEquals(List.of("x:ore/normal_copper: spell at age_2 gives 8.000, the next tech step (age_3) only 2.000"),
                ladder.magicAbove(e));
        // r:smash uses a station type the table does not name, so it is the one unlisted recipe.
        assertEquals(List.of("r:smash"), ladder.unlisted(m).stream().map(OreLadder.Measure::recipe).toList());
        Map<String, double[]> perAge = ladder.perAge(e);
        // age_0 gets no row, and the age_2 and age_6 rows differ only in their first two values, 4
        // becoming 6 once mill+powder counts.
        assertFalse(perAge.containsKey("age_0"));
        assertArrayEquals(new double[] {4, 4, 8, 1}, perAge.get("age_2"));
        assertArrayEquals(new double[] {6, 6, 8, 1}, perAge.get("age_6"));
    }
}
