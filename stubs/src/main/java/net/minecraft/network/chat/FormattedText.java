// Stand-in for Minecraft's FormattedText: text that can be read as a plain string.
package net.minecraft.network.chat;

/** Text with styles; here read as its plain string. */
public interface FormattedText {
    /** The plain text. */
    String getString();
}
