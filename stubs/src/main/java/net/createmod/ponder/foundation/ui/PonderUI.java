// Stand-in for Ponder's PonderUI: the screen that plays an item's scenes.
package net.createmod.ponder.foundation.ui;

import java.util.List;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** The Ponder screen for one item: its scenes, written when the screen is made. */
public class PonderUI extends AbstractSimiScreen {
    private final ItemStack stack;
    private final List<PonderScene> scenes;

    protected PonderUI(ItemStack stack, List<PonderScene> scenes) {
        super(Component.literal("Ponder"));
        this.stack = stack;
        this.scenes = scenes;
    }

    /** The screen for the item's scenes. */
    public static PonderUI of(ItemStack stack) {
        return new PonderUI(stack, PonderIndex.getSceneAccess().compile(BuiltInRegistries.ITEM.getKey(stack.getItem())));
    }

    public ItemStack getStack() {
        return stack;
    }

    public List<PonderScene> getScenes() {
        return scenes;
    }
}
