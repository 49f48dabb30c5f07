// Stand-in for Minecraft's net.minecraft.nbt.CollectionTag.
package net.minecraft.nbt;

import java.util.AbstractList;

/**
 * A tag that is a list of tags of one type ({@link ListTag} here; the array tags of this stand-in
 * are plain tags).
 *
 * @param <T> the element tag type
 */
public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    /** For the collection tags of this package. */
    protected CollectionTag() {
    }

    /** The type id of the elements ({@link Tag#TAG_END} while the list is empty). */
    public abstract byte getElementType();
}
