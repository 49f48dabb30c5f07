/*
 * Brings the Curios inventory menu under the crafting-grid lock. Through GridLockMenu it exposes
 * the menu's player as the grid owner. Once construction finishes it hands the menu's slot list to
 * GridSlots. It also vetoes slot-change handling whenever GridLockService refuses the grid change.
 * Both hooks work on the same craftMatrix and craftResult containers the menu built.
 */
package dev.vellelio.core.mixin.curios;

import dev.vellelio.core.hardship.GridLockMenu;
import dev.vellelio.core.hardship.GridLockService;
import dev.vellelio.core.hardship.GridSlots;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.curios.common.inventory.container.CuriosContainer;

@Mixin(value = CuriosContainer.class, remap = false)
public abstract class CuriosContainerMixin implements GridLockMenu {

    @Shadow @Final public Player player;

    @Shadow @Final private CraftingContainer craftMatrix;

    @Shadow @Final private ResultContainer craftResult;

    public Player vellelio$gridOwner() {
        return player;
    }

    /**
     * Injecting at TAIL means the constructor has already added all its slots, so GridSlots sees
     * the crafting grid and result slots in self.slots.
     */
    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;)V",
            at = @At("TAIL"))
    private void vellelio$gridSlots(int windowId, Inventory inventory, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not declared as a menu subclass,
        // so a direct cast would not compile.
        AbstractContainerMenu self = (AbstractContainerMenu) (Object) this;
        GridSlots.replaceGrid(self.slots, player, craftMatrix, craftResult);
    }

    @Inject(method = "slotsChanged", at = @At("HEAD"), cancellable = true)
    private void vellelio$gridLocked(Container changed, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole slotsChanged body, so the result is not recomputed
        // from the grid while the change is refused.
        if (GridLockService.refuseGridChange(player, craftMatrix, craftResult)) {
            ci.cancel();
        }
    }
}
