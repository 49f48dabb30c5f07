// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus once per creative tab; listeners add their items to it. */
public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final boolean hasPermissions;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, boolean hasPermissions) {
        this.tabKey = tabKey;
        this.hasPermissions = hasPermissions;
    }

    /** The tab being filled. */
    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** Whether the viewer may see operator items. */
    public boolean hasPermissions() {
        return hasPermissions;
    }

    /** Adds a stack to the tab. */
    public void accept(ItemStack stack) {
        entries.add(stack);
    }

    /** Adds one of an item to the tab. */
    public void accept(ItemLike item) {
        accept(new ItemStack(item));
    }

    /** What was added so far. */
    public List<ItemStack> getEntries() {
        return entries;
    }
}
