package dev.vellelio.core.mixin.ftbquests;

import dev.ftb.mods.ftblibrary.ui.TextField;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the text a {@link TextField} was built with. */
@Mixin(value = TextField.class, remap = false)
public interface TextFieldAccessor {

    /**
     * remap = false, so "rawText" must match the field name in TextField exactly.
     */
    @Accessor("rawText")
    Component vellelio$rawText();
}
