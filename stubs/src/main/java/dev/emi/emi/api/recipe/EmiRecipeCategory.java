// Stand-in for EMI's EmiRecipeCategory.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A category of recipes, shown with an icon. */
public class EmiRecipeCategory {
    private final ResourceLocation id;
    private final EmiStack icon;

    public EmiRecipeCategory(ResourceLocation id, EmiStack icon) {
        this.id = id;
        this.icon = icon;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** The icon. */
    public EmiStack getIcon() {
        return icon;
    }

    /** The shown name: {@code emi.category.<ns>.<path>}. */
    public Component getName() {
        return Component.translatable("emi.category." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
