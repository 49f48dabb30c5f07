// Stand-in for Immersive Engineering's IESaveData: marks IE's world data for saving.
package blusunrize.immersiveengineering.common;

/** IE's saved data; the stand-in only counts the marks. */
public final class IESaveData {
    private static int dirtyMarks;

    private IESaveData() {
    }

    public static void markInstanceDirty() {
        dirtyMarks++;
    }

    /** How often the data was marked dirty. */
    public static int dirtyMarks() {
        return dirtyMarks;
    }
}
