// Stand-in for EMI's SlotWidget: a slot showing an ingredient.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** A slot; the setters chain. */
public class SlotWidget extends Widget {
    private final EmiIngredient stack;
    private boolean large;
    private boolean catalyst;
    @Nullable
    private EmiRecipe recipe;
    private final List<Component> tooltip = new ArrayList<>();

    public SlotWidget(EmiIngredient stack, int x, int y) {
        super(x, y);
        this.stack = stack;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    /** A large output slot. */
    public SlotWidget large(boolean large) {
        this.large = large;
        return this;
    }

    /** Marks the slot as a catalyst. */
    public SlotWidget catalyst(boolean catalyst) {
        this.catalyst = catalyst;
        return this;
    }

    /** The recipe the slot's stack is the output of. */
    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }

    /** Adds a tooltip line. */
    public SlotWidget appendTooltip(Component line) {
        tooltip.add(line);
        return this;
    }

    public boolean isLarge() {
        return large;
    }

    public boolean isCatalyst() {
        return catalyst;
    }

    @Nullable
    public EmiRecipe getRecipe() {
        return recipe;
    }

    public List<Component> getTooltip() {
        return tooltip;
    }
}
