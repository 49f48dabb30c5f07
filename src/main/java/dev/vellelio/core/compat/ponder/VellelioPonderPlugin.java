/*
 * Registers the mod's Ponder storyboards and index exclusions, and adds them to the Ponder index.
 * Scenes are keyed by ResourceLocation ids, so blocks from other mods are named without touching
 * their classes, and a storyboard whose block comes from an optional mod is registered only when
 * ModList reports that mod loaded. register is the entry point: it adds the plugin and, when both
 * quest mods are present, the quest link.
 */
package dev.vellelio.core.compat.ponder;

import dev.vellelio.core.client.immersion.ClientAgeView;

import net.createmod.ponder.api.registration.IndexExclusionHelper;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

/**
 * Registers the mod's Ponder scenes. Components are named by id, including
 * blocks of optional mods.
 */
public final class VellelioPonderPlugin implements PonderPlugin {

    static final ResourceLocation LAUNCH_PAD =
            ResourceLocation.fromNamespaceAndPath("ad_astra", "launch_pad");
    static final ResourceLocation ROPE_PULLEY =
            ResourceLocation.fromNamespaceAndPath("create", "rope_pulley");
    static final ResourceLocation STAR_ANVIL =
            ResourceLocation.fromNamespaceAndPath("vellelio", "star_anvil");
    static final ResourceLocation LENS_MOUNT =
            ResourceLocation.fromNamespaceAndPath("vellelio", "lens_mount");
    static final ResourceLocation PATTERN_PROVIDER =
            ResourceLocation.fromNamespaceAndPath("ae2", "pattern_provider");

    @Override
    public String getModId() {
        return "vellelio";
    }

    @Override
    public void indexExclusions(IndexExclusionHelper helper) {
        // Locked items stay out of the index.
        helper.exclude(il -> ClientAgeView.itemLocked(il.asItem()));
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // Without Create nothing is registered; the rope pulley id is in its namespace, and it and
        // the star anvil and lens mount scenes are all registered only after this check.
        if (!ModList.get().isLoaded("create")) {
            return;
        }
        // Scenes for blocks of absent mods are skipped.
        if (ModList.get().isLoaded("ad_astra")) {
            // The launch pad and pattern provider storyboards also need ad_astra and ae2; the star
            // anvil and lens mount ones need only Create.
            helper.forComponents(LAUNCH_PAD).addStoryBoard("silo_hatch", VellelioScenes::siloHatch);
        }
        helper.forComponents(ROPE_PULLEY).addStoryBoard("portcullis", VellelioScenes::portcullis);
        helper.forComponents(STAR_ANVIL).addStoryBoard("lens_crown", CrownScenes::lensCrown);
        if (ModList.get().isLoaded("ae2")) {
            helper.forComponents(PATTERN_PROVIDER).addStoryBoard("chord_library", CrownScenes::chordLibrary);
        }
        helper.forComponents(LENS_MOUNT).addStoryBoard("chords", CrownScenes::chords);
    }

    public static void register() {
        // The plugin is added whatever mods are loaded; the mod checks for scenes are made in
        // registerScenes.
        PonderIndex.addPlugin(new VellelioPonderPlugin());
        // The quest link needs both FTB Quests and FTB Library.
        if (ModList.get().isLoaded("ftbquests") && ModList.get().isLoaded("ftblibrary")) {
            QuestPonderLink.register();
        }
    }
}
