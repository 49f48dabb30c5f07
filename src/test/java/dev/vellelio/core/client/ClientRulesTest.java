/*
 * Checks the client-side gate, view and layout rules with literal input and no running game: which
 * keys and screens a mod's age locks, which items and recipes the EMI view hides, when the recipe
 * viewer and map open or close, how the HUD fades, how pinned quest lines are written and capped,
 * and how the quest window is sized and placed. Each test calls static helpers or small records
 * directly and checks their results case by case.
 */
package dev.vellelio.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.immersion.EmiAgeView;
import dev.vellelio.core.immersion.HudFade;
import dev.vellelio.core.immersion.KeyGate;
import dev.vellelio.core.immersion.MapGate;
import dev.vellelio.core.immersion.PinnedLines;
import dev.vellelio.core.immersion.QuestWindow;
import dev.vellelio.core.immersion.ViewerGate;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/** The client's gate, view and layout rules on their branches. */
class ClientRulesTest {
    @Test
    void keyGateLocksKeysAndScreensOfModsBeforeTheirAge() {
        KeyGate.Table t = KeyGate.parse(JsonParser.parseString("""
                {"mods": {"mek": "age_5", "jm": "never", "bad": "age_x"},
                 "keys": {"key.mek.mode": "mek", "key.jm.map": "jm", "key.bad": "bad"},
                 "packages": {"mek.gui": "mek", "mek": "mek", "x": "bad"}, "open_packages": ["mek.gui.open"]}"""));
        // Only mek keeps an age: neither never nor the unknown age_x becomes an entry.
        assertEquals(Map.of("mek", AgeId.AGE_5), t.mods());
        // The key owned by the rejected bad is dropped, while jm's key stays even though jm has no
        // age entry.
        assertEquals(Map.of("key.mek.mode", "mek", "key.jm.map", "jm"), t.keys()); // violators dropped
        assertTrue(KeyGate.keyLocked(t, "key.mek.mode", AgeId.AGE_4, false));
        assertFalse(KeyGate.keyLocked(t, "key.mek.mode", AgeId.AGE_5, false));
        assertFalse(KeyGate.keyLocked(t, "key.mek.mode", AgeId.DAWN, true)); // creative
        // A mod set to never stays locked at any age, here AGE_9.
        assertTrue(KeyGate.keyLocked(t, "key.jm.map", AgeId.AGE_9, false)); // never
        assertFalse(KeyGate.keyLocked(t, "key.other", AgeId.DAWN, false)); // no owner
        // Screens match by package prefix: mek.gui.deep falls under mek.gui and is locked, while
        // the open_packages entry mek.gui.open frees its screens.
        assertTrue(KeyGate.screenLocked(t, "mek.gui.deep.Screen", AgeId.DAWN, false));
        assertFalse(KeyGate.screenLocked(t, "mek.gui.open.Screen", AgeId.DAWN, false));
        assertEquals(Optional.empty(), t.modOfClass("other.Screen"));
        Object menu = new Object();
        // closesMenu is true only in the first case, with the same menu twice and null last.
        assertTrue(KeyGate.closesMenu(menu, menu, null));
        assertFalse(KeyGate.closesMenu(menu, menu, menu));
        assertFalse(KeyGate.closesMenu(menu, new Object(), null));
        // A JSON array is not a table, so parse returns the empty table.
        assertEquals(KeyGate.Table.EMPTY, KeyGate.parse(JsonParser.parseString("[]")));
    }

    @Test
    void emiAgeViewLocksByTagThenByNamespace() {
        // Test items are written as id@age; these functions split off the id and the age tag for
        // build.
        Function<String, String> id = s -> s.split("@")[0];
        Function<String, String> age = s -> s.contains("@") ? s.split("@")[1] : null;
        List<String> items = List.of("a:x@age_1", "a:y@age_5", "b:z", "c:w", "a:v@disabled", "b:u@age_0");
        // Of the listed ages the unknown nope is skipped and the highest known, AGE_1, becomes the
        // view's age.
        EmiAgeView v = EmiAgeView.build(List.of("age_0", "age_1", "nope"), Map.of("b", AgeId.AGE_4, "c", AgeId.AGE_0),
                items, id, age, List.<String>of(), id, age);
        assertEquals(AgeId.AGE_1, v.age());
        // An item's own tag decides first: a:y@age_5 and a:v@disabled are locked, and b:u@age_0 is
        // open though namespace b waits for AGE_4; untagged items fall back to their namespace, so
        // b:z is locked and c:w open.
        assertEquals(List.of(false, true, true, false, true, false), items.stream().map(v::itemLocked).toList());
        assertTrue(v.idLocked("b:thing") && !v.idLocked("minecraft:stone") && !v.namespaceLocked(null));
        assertTrue(v.recipeLocked("b:cat", "a:r"));
        // Loot recipes are matched on the namespace inside the emi_loot path: /block/b/ is locked,
        // /block/a/ is not.
        assertTrue(v.recipeLocked("emi_loot:chest", "emi_loot:/block/b/ore"));
        assertFalse(v.recipeLocked("emi_loot:chest", "emi_loot:/block/a/ore"));
        // Values that are not ages, a word or an array, are left out of the namespace map.
        assertEquals(Map.of("b", AgeId.AGE_4), EmiAgeView.parseNamespaces(JsonParser.parseString(
                "{\"namespaces\": {\"b\": \"age_4\", \"x\": \"later\", \"y\": []}}")));
        // With no age list the view starts at DAWN.
        assertEquals(AgeId.DAWN, EmiAgeView.build(null, Map.of(), List.of(), id, age, List.of(), id, age).age());
        // An id without a colon counts for minecraft.
        assertEquals(Map.of("minecraft", 1, "a", 2), EmiAgeView.countByNamespace(List.of("stone", "a:b", "a:c")));
    }

    @Test
    void viewerGateOpensWithTheAgeOrCreative() {
        // The EMI recipe screen is blocked unless the second argument is true; other screens pass.
        assertTrue(ViewerGate.screenBlocked("dev.emi.emi.screen.RecipeScreen", false));
        assertFalse(ViewerGate.screenBlocked("dev.emi.emi.screen.RecipeScreen", true));
        assertFalse(ViewerGate.screenBlocked("other.Screen", false));
        assertFalse(ViewerGate.overlayOpen(false, true, false));
        assertTrue(ViewerGate.overlayOpen(true, true, false) && ViewerGate.overlayOpen(false, false, true));
        // target answers TRUE or FALSE or null; the null cases include the one where the player
        // closed the viewer since.
        assertEquals(Boolean.FALSE, ViewerGate.target(false, null, true));
        assertNull(ViewerGate.target(false, null, false));
        assertEquals(Boolean.TRUE, ViewerGate.target(true, null, false));
        assertNull(ViewerGate.target(true, true, false)); // the player closed it since
        assertNull(ViewerGate.target(true, false, true));
        assertTrue(ViewerGate.isNutritionKey("tfc.enum.nutrient.grain") && !ViewerGate.isNutritionKey("tfc.tooltip.food"));
    }

    @Test
    void mapGateBlocksScreensAndMinimap() {
        assertTrue(MapGate.screenBlocked(MapGate.SPLASH, true));
        assertTrue(MapGate.screenBlocked(MapGate.FULLSCREEN, false));
        assertFalse(MapGate.screenBlocked(MapGate.FULLSCREEN, true));
        assertFalse(MapGate.screenBlocked("journeymap.client.ui.Other", false) || MapGate.screenBlocked(null, false));
        assertEquals(Boolean.FALSE, MapGate.minimapTarget(false, true, false));
        assertNull(MapGate.minimapTarget(false, false, true));
        assertEquals(Boolean.TRUE, MapGate.minimapTarget(true, false, true));
        assertNull(MapGate.minimapTarget(true, false, false)); // the player turned it off
        // The splash is pending only when the two versions differ and the second one is known.
        assertTrue(MapGate.splashPending("1.0", "1.1") && !MapGate.splashPending("1.1", "1.1") && !MapGate.splashPending("1", null));
        assertTrue(MapGate.isMapKey("key.journeymap.map") && !MapGate.isMapKey(null));
    }

    @Test
    void hudFadeShowsOnTheKeyAndFadesOutAfterItsWindow() {
        // never marks a shown time that has not happened.
        long never = Long.MIN_VALUE;
        assertEquals(1F, HudFade.alpha(HudFade.Mode.ALWAYS, 0, never, 0, false, never));
        assertEquals(0F, HudFade.alpha(HudFade.Mode.NEVER, 0, 0, 8000, true, 0));
        // In FADE mode, holding the key keeps the HUD fully shown.
        assertEquals(1F, HudFade.alpha(HudFade.Mode.FADE, 99_999, never, 8000, true, never));
        // With no shown time and no key, FADE gives 0.
        assertEquals(0F, HudFade.alpha(HudFade.Mode.FADE, 100, never, 8000, false, never));
        assertEquals(1F, HudFade.alpha(HudFade.Mode.FADE, 5000, 0, 8000, false, never));
        assertEquals(0.5F, HudFade.alpha(HudFade.Mode.FADE, 7500, 0, 8000, false, never));
        assertEquals(0F, HudFade.alpha(HudFade.Mode.FADE, 8000, 0, 8000, false, never));
        // The second shown time, 2000, opens a window that ends at 10000; at 9250 that is 750
        // before its end and gives 0.75, though the first window closed at 8000.
        assertEquals(0.75F, HudFade.alpha(HudFade.Mode.FADE, 9250, 0, 8000, false, 2000)); // the later window wins
        assertEquals(0.5F, HudFade.alpha(HudFade.Mode.FADE, 500, 0, 200, false, never)); // all ramp
        assertEquals(0F, HudFade.alpha(HudFade.Mode.FADE, 0, 100, 8000, false, never)); // not yet shown
    }

    @Test
    void pinnedLinesTallyAndOverflow() {
        // A done quest shows the tick mark whatever its counts.
        assertEquals("✔", PinnedLines.progress(new PinnedLines.Quest("q", true, 2, 1, "", "")));
        // Count strings, when given, are used as they stand.
        assertEquals("3/10", PinnedLines.progress(new PinnedLines.Quest("q", false, 1, 0, "3", "10")));
        assertEquals("0/1", PinnedLines.progress(new PinnedLines.Quest("q", false, 1, 0, "0", "1")));
        // Without strings the numeric counts are used, and a done count above the total is held at
        // the total: 5 of 2 shows 2/2.
        assertEquals("2/2", PinnedLines.progress(new PinnedLines.Quest("q", false, 2, 5, "", "")));
        PinnedLines.Quest done = new PinnedLines.Quest("done", true, 1, 1, "", "");
        PinnedLines.Quest open = new PinnedLines.Quest("open", false, 2, 0, "", "");
        // Open quests come before done ones.
        assertEquals(List.of(new PinnedLines.Line("open", "0/2", false), new PinnedLines.Line("done", "✔", false)),
                PinnedLines.lines(List.of(done, open)));
        // Nine quests fill eight lines, seven quest lines and a final more marker; eight quests
        // fit with no marker.
        List<PinnedLines.Line> many = PinnedLines.lines(Collections.nCopies(9, open));
        assertEquals(8, many.size());
        assertTrue(many.get(7).more() && !many.get(6).more());
        assertEquals(8, PinnedLines.lines(Collections.nCopies(8, open)).stream().filter(l -> !l.more()).count());
    }

    @Test
    void questWindowSizesPlacesAndSpaces() {
        // 0 reads as 100, 120 is held at 100, and 20 is raised to 50.
        assertEquals(List.of(100, 100, 50, 75, 100), List.of(0, 100, 20, 75, 120).stream().map(QuestWindow::effectivePercent).toList());
        // 75% of 400 × 200 is 300 × 150, centred at 50, 25; a percent of 0 falls back to the full
        // screen.
        assertEquals(new QuestWindow.Rect(50, 25, 300, 150), QuestWindow.rect(400, 200, 75));
        assertEquals(new QuestWindow.Rect(0, 0, 400, 200), QuestWindow.rect(400, 200, 0));
        // When the window is larger than the screen it is centred at (100 − 120) / 2 = −10;
        // otherwise the position is kept on screen, 70 dropping to 100 − 50 = 40 and −5 rising to
        // 0.
        assertEquals(-10, QuestWindow.modalPos(5, 120, 100)); // larger than the screen: centred
        assertEquals(40, QuestWindow.modalPos(70, 50, 100));
        assertEquals(0, QuestWindow.modalPos(-5, 50, 100));
        assertEquals(List.of(0, 2, 4, 4), List.of(9, 4, 2, 0).stream().map(QuestWindow::sectionGapReduction).toList());
    }
}
