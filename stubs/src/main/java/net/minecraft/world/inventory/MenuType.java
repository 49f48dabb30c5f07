// Stand-in for Minecraft's MenuType: a registered kind of menu with its client-side factory.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.flag.FeatureFlagSet;

/** A kind of menu. */
public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<CraftingMenu> CRAFTING = register("crafting",
            (id, inventory) -> new CraftingMenu(id, inventory, ContainerLevelAccess.NULL));

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String id, MenuSupplier<T> supplier) {
        return Registry.register(BuiltInRegistries.MENU, ResourceLocation.withDefaultNamespace(id),
                new MenuType<>(supplier, FeatureFlags.DEFAULT_FLAGS));
    }

    /** The client's menu of this type. */
    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    /** Makes the client's menu. */
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
