/*
 * Hooks NeoForge's loot modifier manager in two places. After apply() finishes loading modifiers,
 * the manager instance is reported to AgeLoot. Every result of getAllLootMods() is then replaced
 * with AgeLoot.filterLast's reordering of it. The reordered collection is cached per manager
 * instance and tied to the registeredLootModifiers map it was built from.
 */
package dev.vellelio.core.mixin;

import dev.vellelio.core.loot.AgeLoot;

import java.util.Collection;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LootModifierManager.class, remap = false)
abstract class LootModifierManagerMixin {

    @Shadow
    private Map<ResourceLocation, IGlobalLootModifier> registeredLootModifiers;

    /**
     * Per-manager cache that pairs the source map with the filtered collection built from it.
     */
    @Unique
    private AgeLoot.ModOrder vellelio$order;

    @Inject(
            method = "apply(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V",
            at = @At("RETURN")
    )
    private void vellelio$noteManager(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a LootModifierManager
        // at compile time.
        AgeLoot.noteManager((LootModifierManager) (Object) this);
    }

    @Inject(method = "getAllLootMods", at = @At("RETURN"), cancellable = true)
    private void vellelio$ageFilterLast(CallbackInfoReturnable<Collection<IGlobalLootModifier>> cir) {
        Map<ResourceLocation, IGlobalLootModifier> source = this.registeredLootModifiers;
        AgeLoot.ModOrder cached = this.vellelio$order;
        // The cache is rebuilt only when the field holds a different map object than the one
        // cached, so assigning a new map forces a rebuild on the next call.
        if (cached == null || cached.source() != source) {
            cached = new AgeLoot.ModOrder(source, AgeLoot.filterLast(cir.getReturnValue()));
            this.vellelio$order = cached;
        }
        cir.setReturnValue(cached.mods());
    }
}
