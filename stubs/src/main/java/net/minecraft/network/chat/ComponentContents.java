// Stand-in for Minecraft's ComponentContents: what a component holds before its siblings.
package net.minecraft.network.chat;

/** A component's own content: literal text or a translation. */
public interface ComponentContents {
    /** The content as plain text, translations resolved. */
    String text();
}
