// Stand-in for ProgressiveStages' TextUtil: '&' colour codes to a chat component.
package com.enviouse.progressivestages.common.util;

import net.minecraft.network.chat.Component;

/** Text helpers. */
public final class TextUtil {
    private TextUtil() {
    }

    /** "&c..." codes become section-sign codes in a literal component. */
    public static Component parseColorCodes(String text) {
        return Component.literal(text == null ? "" : text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1"));
    }
}
