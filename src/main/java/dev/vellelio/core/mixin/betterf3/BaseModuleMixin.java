/*
 * When the BetterF3 module class is present, its formatted lines are passed, with the module
 * instance, to F3VeilClient.veilModule, and whatever list that returns is used. @Pseudo and
 * require = 0 let the game load without that mod, or when the method cannot be matched.
 */
package dev.vellelio.core.mixin.betterf3;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.vellelio.core.client.immersion.F3VeilClient;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "me.cominixo.betterf3.modules.BaseModule", remap = false)
public abstract class BaseModuleMixin {

    @SuppressWarnings("UnresolvedMixinReference")
    @ModifyReturnValue(method = "linesFormatted(Z)Ljava/util/List;", at = @At("RETURN"), require = 0)
    private List<Component> vellelio$veil(List<Component> lines) {
        return F3VeilClient.veilModule(this, lines);
    }
}
