// Stand-in for Ponder's WorldSectionElement: a part of the scene world shown on its own.
package net.createmod.ponder.api.element;

/** A world section element. */
public interface WorldSectionElement {
}
