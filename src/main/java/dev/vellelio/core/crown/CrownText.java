/*
 * Builds the translatable chat components the crown shows players: lens and chord names, the
 * missing-block line, the controller's status line and the mount label. The status line is chosen
 * by a switch over the controller's last reason, and the block-entity overload reads every
 * argument from the anvil's stored state. Lens names are built from the lens index via the
 * registry's name list.
 */
package dev.vellelio.core.crown;

import dev.vellelio.core.text.Numbers;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Reason and status lines of the crown in one place, picked directly from
 * {@link CrownRules.Reason}.
 */
public final class CrownText {
    private CrownText() {}

    public static MutableComponent lensName(int index) {
        return Component.translatable("item.vellelio.lens." + CrownRegistry.LENS_NAMES.get(index));
    }

    public static MutableComponent chordName(String chordId) {
        return Component.translatable(Chord.langKey(chordId));
    }

    public static MutableComponent chordLine(String chordId) {
        return Component.translatable("vellelio.crown.chord", chordName(chordId));
    }

    public static MutableComponent lacks(int missing) {
        // Exactly one missing block gets its own key; any other count is clamped to zero first, so
        // the -1 that marks an unknown multiblock reads as zero, and 3 reads as Numbers.words(3).
        return missing == 1
                ? Component.translatable("vellelio.crown.lacks_one")
                : Component.translatable("vellelio.crown.lacks", Numbers.words(Math.max(0, missing)));
    }

    /** The last verdict of the controller: what one needs to do next, or what is running. */
    public static MutableComponent state(CrownRules.Reason reason, int missing, int lens,
            boolean swingOut, ItemStack result, int percent) {
        return switch (reason) {
            case DISABLED -> Component.translatable("vellelio.crown.reason.disabled");
            case UNFORMED -> lacks(missing);
            case NO_RECIPE -> Component.translatable("vellelio.crown.reason.no_recipe");
            // A negative lens index leaves no lens to name, so the no-recipe line is reused;
            // otherwise swingOut picks whether the player is told to swing that lens out or in.
            case WRONG_CHORD -> lens < 0
                    ? Component.translatable("vellelio.crown.reason.no_recipe")
                    : Component.translatable(swingOut
                    ? "vellelio.crown.reason.swing_out" : "vellelio.crown.reason.swing_in", lensName(lens));
            case NO_FLUID -> Component.translatable("vellelio.crown.reason.no_fluid");
            case OUTPUT_FULL -> Component.translatable("vellelio.crown.reason.output_full");
            case SKY_HIDDEN -> Component.translatable("vellelio.crown.reason.sky_hidden");
            case FORGING -> Component.translatable("vellelio.crown.forging", result.getHoverName(), percent);
        };
    }

    public static MutableComponent state(StarAnvilBlockEntity be) {
        return state(be.reason(), be.missing(), be.reasonLens(), be.swingOut(), be.pendingResult(), be.percent());
    }

    /** Mount label: empty, inserted, swinging or out. */
    public static MutableComponent mount(LensMountBlockEntity be) {
        int index = be.lensIndex();
        if (index < 0) return Component.translatable("vellelio.crown.mount.empty");
        // A lens that is fully inserted shows as in; one with a positive swing that is not yet
        // fully in shows as swinging; swing zero shows as out.
        return Component.translatable(be.fullyIn()
                ? "vellelio.crown.mount.in"
                : be.swing() > 0 ? "vellelio.crown.mount.swinging" : "vellelio.crown.mount.out", lensName(index));
    }
}
