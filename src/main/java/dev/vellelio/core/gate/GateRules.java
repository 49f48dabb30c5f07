package dev.vellelio.core.gate;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeIndex;
import dev.vellelio.core.age.AgeSnapshot;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * The rules of the recipe gate. Ages are bits of a mask (bit = the Age's ordinal); a recipe's
 * {@link Classification} is worked out once per datapack load, so deciding a snapshot is a
 * comparison of masks.
 */
public final class GateRules {

    /** How the gate runs. */
    public record Settings(boolean enabled) {
        /** The gate filters recipes. */
        public static final Settings DEFAULT = new Settings(true);
    }

    /** What the gate decided for one recipe, and why. */
    public record Verdict(boolean keep, String reason) {}

    /** What a recipe's outputs say: the latest Age among them, and whether one is disabled. */
    public record Resolved(@Nullable AgeId age, boolean disabled) {}

    /**
     * One recipe's classification: the Ages it needs (its station and its markers), the Ages
     * that retire it, and what its outputs resolve to (null when they name no Aged item).
     */
    public record Classification(int require, int until, @Nullable Resolved resolved) {

        /** Kept under this mask. */
        public boolean keep(int mask) {
            return keepWithoutResolved(mask) && resolvedKeeps(mask);
        }

        /** Kept under this mask if its outputs did not count. */
        public boolean keepWithoutResolved(int mask) {
            return (require & ~mask) == 0 && (until & mask) == 0;
        }

        private boolean resolvedKeeps(int mask) {
            return resolved == null
                    || !resolved.disabled() && (resolved.age() == null || (mask & bit(resolved.age())) != 0);
        }

        /** The decision under this mask with its reason. */
        public Verdict verdict(int mask) {
            if ((require & ~mask) != 0) return new Verdict(false, "needs " + first(require & ~mask).id());
            if ((until & mask) != 0) return new Verdict(false, "until " + first(until & mask).id());
            if (resolved != null && resolved.disabled()) return new Verdict(false, "disabled output");
            if (!resolvedKeeps(mask)) return new Verdict(false, "output of " + resolved.age().id());
            return new Verdict(true, "kept");
        }
    }

    private GateRules() {}

    /** The Age's bit. */
    public static int bit(AgeId age) {
        return 1 << age.ordinal();
    }

    /** The mask of the snapshot's unlocked Ages. */
    public static int mask(AgeSnapshot snap) {
        return mask(snap.unlocked());
    }

    static int mask(Collection<AgeId> ages) {
        int m = 0;
        for (AgeId a : ages) m |= bit(a);
        return m;
    }

    private static AgeId first(int mask) {
        return AgeId.all().get(Integer.numberOfTrailingZeros(mask));
    }

    /**
     * Classifies a recipe from its station's Age (by recipe type), its own markers and its
     * outputs' Age tags.
     */
    static Classification classify(String recipeId, String type, Collection<String> outputs,
                                   RecipeMarkers.Snapshot markers, AgeIndex index) {
        int require = 0;
        AgeId station = markers.stationAges().get(type);
        if (station != null) require |= bit(station);
        require |= mask(markers.requireAges().getOrDefault(recipeId, Set.of()));
        int until = mask(markers.untilAges().getOrDefault(recipeId, Set.of()));
        AgeId age = null;
        boolean disabled = false;
        for (String out : outputs) {
            ResourceLocation rl = ResourceLocation.tryParse(out);
            Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
            if (item == null) continue;
            disabled |= index.isDisabled(item);
            AgeId a = index.ageOf(item);
            if (a != null && (age == null || a.ordinal() > age.ordinal())) age = a;
        }
        return new Classification(require, until, age == null && !disabled ? null : new Resolved(age, disabled));
    }
}
