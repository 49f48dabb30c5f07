package dev.vellelio.core.compat.ftbquests;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;

import net.neoforged.fml.ModList;

/**
 * Opens the FTB Quests screen from the world.
 *
 * <p>The class posts nothing and installs nothing. It is touched only when the
 * mod is loaded, because it names FTB Quests client classes and a class
 * reference in a method fails at link time when the mod is absent.
 */
public final class FtbQuestsScreens {

    private FtbQuestsScreens() {}

    /** Whether the pack loads FTB Quests, and so whether {@link #open} does anything. */
    public static boolean available() {
        return ModList.get().isLoaded("ftbquests");
    }

    /**
     * Opens the quests screen when the mod is loaded and a client quest file
     * exists.
     *
     * @return whether the screen opened
     */
    public static boolean open() {
        // The short-circuit keeps Impl unloaded when the mod is absent. Calling Impl first would
        // link FTB Quests classes.
        return available() && Impl.open();
    }

    /** Isolated so a loader without the mod never verifies the class. */
    private static final class Impl {
        static boolean open() {
            // Without a client quest file there is nothing to open.
            if (!ClientQuestFile.exists()) {
                return false;
            }
            // Any non-null result from openGui counts as opened.
            return ClientQuestFile.openGui() != null;
        }
    }
}
