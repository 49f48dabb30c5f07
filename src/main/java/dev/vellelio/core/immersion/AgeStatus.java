package dev.vellelio.core.immersion;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeSnapshot;
import dev.vellelio.core.hardship.CaveDwellerGate;
import dev.vellelio.core.hardship.GridLock;
import dev.vellelio.core.hardship.InventoryRows;
import dev.vellelio.core.hardship.ToolRule;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Immutable snapshot of what the player holds: the current age and which
 * in-world borders lie behind them. Built from the server's
 * {@link AgeSnapshot} plus live config.
 */
public record AgeStatus(
        AgeId age,
        String goalItem,
        boolean recipeViewer,
        boolean blockInfo,
        Set<InventoryTab> tabs,
        boolean caveDweller,
        boolean toolRule,
        boolean reloadPending,
        boolean gathered,
        boolean gridLock,
        boolean inventoryButtons,
        boolean map,
        int inventoryRows
) {
    /** What an absent payload shows. */
    public static final AgeStatus UNKNOWN = new AgeStatus(
            AgeId.DAWN, "", false, false, Set.of(), true, false, false, false, false, false, false, 3);

    /**
     * Derives the status from server state and the given thresholds.
     * {@code offeringFor} maps a tier to its piece item id.
     */
    public static AgeStatus of(
            AgeSnapshot snapshot,
            IntFunction<Optional<String>> offeringFor,
            AgeId emiFromAge,
            AgeId jadeFromAge,
            Function<InventoryTab, Optional<AgeId>> tabFromAge,
            Optional<AgeId> caveDwellerUntil,
            Optional<AgeId> toolRuleUntil
    ) {
        // The current age is the highest unlocked tier, with DAWN when nothing else is unlocked.
        AgeId current = current(snapshot);
        String goal = "";
        // Tier index counted from AGE_0. Ages ordered before AGE_0 give a negative index and get
        // no goal item.
        int ix = current.ordinal() - AgeId.AGE_0.ordinal();
        // AGE_9 never looks up a goal. Its goal stays empty, as does a tier whose offering lookup
        // returns empty.
        if (ix >= 0 && current != AgeId.AGE_9) {
            goal = offeringFor.apply(ix).orElse("");
        }
        // reloadPending and gathered start false, and the caller sets them through the with*
        // copies. The button and map flags use the built-in defaults here; withUiGates replaces
        // them.
        return new AgeStatus(
                current,
                goal,
                reached(current, emiFromAge),
                reached(current, jadeFromAge),
                InventoryTab.open(current, tabFromAge),
                CaveDwellerGate.hunts(current, caveDwellerUntil),
                ToolRule.active(current, toolRuleUntil),
                false,
                false,
                false, // grid-lock: applied by the caller (withGridLock)
                reached(current, InventoryButtons.DEFAULT_FROM),
                reached(current, MapGate.DEFAULT_FROM),
                InventoryRows.defaultRows(current));
    }

    /**
     * Returns a copy with the grid-lock pressure switched by tier, from the
     * given threshold.
     */
    public AgeStatus withGridLock(Optional<AgeId> gridLockUntil) {
        // Only the grid-lock flag changes, and it is recomputed from the stored age. Every other
        // field is carried over as is.
        return new AgeStatus(
                age,
                goalItem,
                recipeViewer,
                blockInfo,
                tabs,
                caveDweller,
                toolRule,
                reloadPending,
                gathered,
                GridLock.active(age, gridLockUntil),
                inventoryButtons,
                map,
                inventoryRows);
    }

    /**
     * Returns a copy with the inventory row count for the current age,
     * taken from the given per-age function.
     */
    public AgeStatus withInventoryRows(Function<AgeId, Integer> rowsOf) {
        // Replaces the default rows set by of with the count from the per-age function.
        return new AgeStatus(
                age,
                goalItem,
                recipeViewer,
                blockInfo,
                tabs,
                caveDweller,
                toolRule,
                reloadPending,
                gathered,
                gridLock,
                inventoryButtons,
                map,
                InventoryRows.rows(age, rowsOf));
    }

    /**
     * Returns a copy with the inventory buttons and the map gated by the
     * given age thresholds.
     */
    public AgeStatus withUiGates(AgeId inventoryButtonsFrom, AgeId mapFrom) {
        // Recomputes both flags from the stored age, overriding the DEFAULT_FROM thresholds used
        // in of.
        return new AgeStatus(
                age,
                goalItem,
                recipeViewer,
                blockInfo,
                tabs,
                caveDweller,
                toolRule,
                reloadPending,
                gathered,
                gridLock,
                reached(age, inventoryButtonsFrom),
                reached(age, mapFrom),
                inventoryRows);
    }

    /** Returns a copy with the reload-pending flag set as given. */
    public AgeStatus withReloadPending(boolean pending) {
        return new AgeStatus(
                age,
                goalItem,
                recipeViewer,
                blockInfo,
                tabs,
                caveDweller,
                toolRule,
                pending,
                gathered,
                gridLock,
                inventoryButtons,
                map,
                inventoryRows);
    }

    /** Returns a copy with the gathered flag of the current tier. */
    public AgeStatus withGathered(boolean done) {
        return new AgeStatus(
                age,
                goalItem,
                recipeViewer,
                blockInfo,
                tabs,
                caveDweller,
                toolRule,
                reloadPending,
                done,
                gridLock,
                inventoryButtons,
                map,
                inventoryRows);
    }

    /** The lang key for the current goal line, the gathered variant when gathered. */
    public String goalKey() {
        // The key is "vellelio.hud.goal." plus the age id, with "_gathered" appended once the
        // tier's offering is gathered.
        return "vellelio.hud.goal." + age.id() + (gathered ? "_gathered" : "");
    }

    /** The current age: the highest unlocked tier. */
    public static AgeId current(AgeSnapshot snapshot) {
        // Starting from DAWN makes an empty unlocked set yield DAWN. Because the comparison is
        // strict, ties keep the earlier value.
        AgeId best = AgeId.DAWN;
        for (AgeId a : snapshot.unlocked()) {
            if (a.ordinal() > best.ordinal()) {
                best = a;
            }
        }
        return best;
    }

    /** True when {@code current} has arrived at {@code from}. */
    public static boolean reached(AgeId current, AgeId from) {
        // The comparison uses enum ordinals, so it depends on declaration order. A threshold equal
        // to the current age counts as reached.
        return current.ordinal() >= from.ordinal();
    }

    /** Parses an age id, returning {@code fallback} when it is unknown. */
    public static AgeId parse(String id, AgeId fallback) {
        // An unknown id never throws; it yields the fallback.
        return AgeId.byId(id).orElse(fallback);
    }
}
