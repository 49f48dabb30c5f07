/*
 * Client hooks for the age system. The nested ModEvents class registers the age key, the age
 * indicator layer and, when Ponder is loaded, the Ponder plugin. The nested GameEvents class
 * filters toasts, screens, sounds, HUD layers and tooltips using ClientConfig and the status held
 * by ClientAgeStatus. Each client tick it tracks the age key, gates EMI, opens the quests screen
 * deferred from a cancelled advancements screen, and advances the welcome sequence. Static fields
 * carry this state between ticks and handlers, and loggedOut resets the per-session ones. Classes
 * of optional mods are reached only through nested holder classes, after ModList confirms the mod
 * is loaded.
 */
package dev.vellelio.core.client.immersion;

import com.mojang.blaze3d.platform.InputConstants;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.emi.EmiAudit;
import dev.vellelio.core.compat.ftbquests.FtbQuestsScreens;
import dev.vellelio.core.compat.ponder.VellelioPonderPlugin;
import dev.vellelio.core.compat.progressivestages.LockedTooltip;
import dev.vellelio.core.compat.tfc.TfcClient;
import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.immersion.AgeStatus;
import dev.vellelio.core.immersion.TooltipTrim;
import dev.vellelio.core.immersion.ViewerGate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ToastAddEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side immersion hooks: the age key and status, viewer gating, toast, screen, sound,
 * HUD layer and tooltip trimming, and the welcome sequence.
 */
public final class ImmersionClient {
    /**
     * Defaults to H and is only active in game. It is registered in ModEvents.keys and polled in
     * GameEvents.tick.
     */
    public static final KeyMapping SHOW_AGE =
            new KeyMapping("key.vellelio.show_age", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "key.categories.vellelio");

    /**
     * Compared by equality with the layer name carried by RenderGuiLayerEvent.Pre.
     */
    private static final ResourceLocation TFC_THIRST_LAYER = ResourceLocation.fromNamespaceAndPath("tfc", "thirst");

    private static final Set<ResourceLocation> ARS_HUD_LAYERS = Set.of(
            ResourceLocation.fromNamespaceAndPath("ars_nouveau", "mana_hud"),
            ResourceLocation.fromNamespaceAndPath("ars_nouveau", "spell_hud"));

    /**
     * Counted in client ticks, only while a level is loaded and no screen is open: 40 ticks before
     * the title appears.
     */
    private static final int WELCOME_TITLE_DELAY = 40;
    /**
     * Counted from the title: 100 more unobstructed ticks before WelcomeScreen opens.
     */
    private static final int WELCOME_SCREEN_DELAY = 100;

    /**
     * Whether the age key was down at the end of the previous tick.
     */
    private static boolean keyHeld;
    /** When the age key was last released */
    private static long keyReleasedAt = Long.MIN_VALUE;
    /**
     * Null until the first EMI gating decision of a session, which makes the first decision always
     * log.
     */
    private static Boolean viewerWasAllowed;

    /** Set when the advancements screen is cancelled; the quests screen opens on the next tick */
    private static boolean openQuestsNextTick;

    /** 0 = off, 1 = wait for the title, 2 = wait for the welcome screen */
    private static int welcomePhase;
    /**
     * Ticks counted within the current welcome phase; reset when phase 2 starts.
     */
    private static int welcomeTicks;

    private ImmersionClient() {}

    /**
     * Reports the state tick recorded on the last client tick.
     */
    static boolean ageKeyHeld() {
        return keyHeld;
    }

    static long ageKeyReleasedAt() {
        return keyReleasedAt;
    }

    /**
     * EmiReloadGate is given the new status before ClientAgeStatus stores it, so at that point
     * ClientAgeStatus.get() still returns the previous status.
     */
    public static void onStatus(final AgeStatus status) {
        EmiReloadGate.onStatus(status);
        ClientAgeStatus.receive(status);
    }

    /**
     * Restarts the sequence from the title wait. A second call while the sequence is running
     * restarts the countdown.
     */
    public static void onWelcome() {
        welcomePhase = 1;
        welcomeTicks = 0;
    }

    /**
     * Combines whether a status has arrived, its blockInfo flag, and whether the player is in
     * creative mode.
     */
    public static boolean blockInfoAllowed() {
        final LocalPlayer p = Minecraft.getInstance().player;
        return ViewerGate.overlayOpen(ClientAgeStatus.known(),
                ClientAgeStatus.get().blockInfo(), p != null && p.isCreative());
    }

    @EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
    public static final class ModEvents {
        private ModEvents() {}

        @SubscribeEvent
        public static void keys(final RegisterKeyMappingsEvent event) {
            event.register(SHOW_AGE);
        }

        @SubscribeEvent
        public static void layers(final RegisterGuiLayersEvent event) {
            // Placed below the boss bar layer in the HUD stack.
            event.registerBelow(VanillaGuiLayers.BOSS_OVERLAY, AgeIndicatorLayer.ID, AgeIndicatorLayer::render);
        }

        /**
         * enqueueWork defers the Ponder registration until after parallel mod setup.
         */
        @SubscribeEvent
        public static void setup(final FMLClientSetupEvent event) {
            // Ponder classes are only reached through PonderHooks, once Ponder is loaded
            if (ModList.get().isLoaded("ponder"))
                event.enqueueWork(dev.vellelio.core.client.immersion.ImmersionClient.PonderHooks::register);
        }
    }

    @EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
    public static final class GameEvents {
        private GameEvents() {}

        /** Drops toasts whose class is on the blocklist */
        @SubscribeEvent
        public static void toast(final ToastAddEvent event) {
            // HIDE_TOASTS is a master switch. The blocklist is matched by exact fully qualified
            // class name.
            if (!ClientConfig.get(ClientConfig.HIDE_TOASTS, true)) return;
            if (ClientConfig.get(ClientConfig.BLOCKED_TOASTS, ClientConfig.DEFAULT_BLOCKED_TOASTS)
                    .contains(event.getToast().getClass().getName()))
                event.setCanceled(true);
        }

        @SubscribeEvent
        public static void screenOpening(final ScreenEvent.Opening event) {
            // A null new screen means the current one is closing, which is never blocked.
            if (event.getNewScreen() == null) return;
            final String name = event.getNewScreen().getClass().getName();

            // Only the first matching rule applies: the blocklist, then the viewer gate, then the
            // advancements redirect.
            if (ClientConfig.get(ClientConfig.BLOCKED_SCREENS, ClientConfig.DEFAULT_BLOCKED_SCREENS).contains(name)) {
                VellelioCore.LOGGER.info("Screen {} blocked (ui.blockedScreens)", name);
                event.setCanceled(true);
            } else if (ViewerGate.VIEWER_SCREENS.contains(name) && ViewerGate.screenBlocked(name, viewerOpen())) {
                event.setCanceled(true);
            } else if (event.getNewScreen() instanceof AdvancementsScreen
                    && ClientConfig.get(ClientConfig.REDIRECT_ADVANCEMENTS, true)) {
                event.setCanceled(true);
                // When FTB Quests is unavailable, the advancements screen is still cancelled and
                // nothing opens in its place.
                openQuestsNextTick = FtbQuestsScreens.available();
            }
        }

        /**
         * LOW priority lets default-priority listeners finish building the screen first.
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void screenInit(final ScreenEvent.Init.Post event) {
            if (ClientConfig.get(ClientConfig.HIDE_MENU_BUTTONS, true)) MenuButtons.apply(event);
            if (TfcClient.available()) TfcClient.applyTabs(event, ClientAgeStatus.get().tabs());
        }

        /** Runs last so listed buttons added by other mods are hidden too */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void screenInitLast(final ScreenEvent.Init.Post event) {
            MenuButtons.hideListed(event);
        }

        @SubscribeEvent
        public static void tick(final ClientTickEvent.Post event) {
            final Minecraft mc = Minecraft.getInstance();

            // A tap that is pressed and released within one tick shows up only as a queued click.
            // Draining every click keeps them from piling up.
            final boolean down = mc.player != null && SHOW_AGE.isDown();
            boolean tapped = false;
            while (SHOW_AGE.consumeClick()) tapped = true;
            // The release is stamped once. It happens when a held key goes up, or when a tap
            // arrives while the key is already up. Held across ticks, keyHeld turns false on the
            // same tick and stops a second stamp.
            if ((keyHeld || (tapped && mc.player != null)) && !down)
                keyReleasedAt = Util.getMillis();

            // This runs before the player check, so leaving a world clears the held state.
            keyHeld = down;

            if (mc.player == null) return;

            gateViewer();
            // EMI is checked first, so EmiAuditHooks and EmiAudit are only loaded with EMI
            // present.
            if (emiLoaded()) EmiAuditHooks.tick();

            if (openQuestsNextTick) {
                // The flag is cleared before opening, so the quests screen opens once per
                // cancelled advancements screen.
                openQuestsNextTick = false;
                FtbQuestsScreens.open();
            }
            tickWelcome(mc);
        }

        /** Silences Cave Dweller sounds while the age does not allow them */
        @SubscribeEvent
        public static void sound(final PlaySoundEvent event) {
            final SoundInstance s = event.getSound();
            // Only sounds in the cave_dweller namespace are affected. While no status has arrived
            // they still play, and a null sound silences them.
            if (s == null || !"cave_dweller".equals(s.getLocation().getNamespace())) return;
            if (ClientAgeStatus.known() && !ClientAgeStatus.get().caveDweller()) event.setSound(null);
        }

        /** Hides the TFC thirst bar and the Ars Nouveau HUDs before their age */
        @SubscribeEvent
        public static void layer(final RenderGuiLayerEvent.Pre event) {
            // The thirst bar check depends only on the config, not on the age.
            if (event.getName().equals(TFC_THIRST_LAYER)
                    && ClientConfig.get(ClientConfig.HIDE_THIRST_BAR, true)) {
                event.setCanceled(true);
                return;
            }

            // The Ars Nouveau layers stay hidden until the client's age reaches
            // ClientConfig.manaHudFromAge().
            if (ARS_HUD_LAYERS.contains(event.getName())
                    && !AgeStatus.reached(ClientAgeStatus.get().age(), ClientConfig.manaHudFromAge()))
                event.setCanceled(true);
        }

        /** Masks unknown items and trims locked, nutrition, size/weight and mod name lines */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void tooltip(final ItemTooltipEvent event) {
            final List<Component> lines = event.getToolTip();
            final boolean unknown = !lines.isEmpty()
                    && dev.vellelio.core.client.immersion.UnknownItemsClient.masked(event.getItemStack());
            if (unknown) lines.set(0, dev.vellelio.core.client.immersion.UnknownItemsClient.name());

            // With only a name line there is nothing left to trim.
            if (lines.size() < 2) return;

            // When LockedTooltip.trim handles the tooltip, its result stands for unknown items
            // too, and no further lines are removed.
            if (ClientConfig.get(ClientConfig.TRIM_LOCKED_TOOLTIPS, true)
                    && lockedTooltips() && LockedTooltip.trim(event.getItemStack(), lines))
                return;

            // Unknown items keep only their masked name
            if (unknown) {
                lines.subList(1, lines.size()).clear();
                return;
            }

            final boolean nutrition = ClientConfig.get(ClientConfig.HIDE_NUTRITION, true);
            final boolean modName = ClientConfig.get(ClientConfig.HIDE_MOD_NAME_TOOLTIPS, true);
            final boolean sizeWeight = ClientConfig.get(ClientConfig.HIDE_SIZE_WEIGHT, true);

            // If all three trims are off, the line scan is skipped.
            if (!nutrition && !modName && !sizeWeight) return;

            // The mod-name set is only built when that trim is enabled.
            final Set<String> names = modName ? modNames() : Set.of();

            // Walking backwards keeps unvisited indices stable while removing. Index 0, the name,
            // is never touched. A mod line matches only when its formatting-stripped, trimmed text
            // equals a display name exactly, such as "Minecraft".
            for (int i = lines.size() - 1; i >= 1; i--) {
                final Component line = lines.get(i);
                if (nutrition && mentionsNutrition(line)
                        || sizeWeight && TooltipTrim.isSizeWeight(translationKeys(line, new ArrayList<>()))
                        || modName && names.contains(ChatFormatting.stripFormatting(line.getString()).trim()))
                    lines.remove(i);
            }
        }

        /**
         * Clears per-session state so the next world starts with no status, a fresh EMI decision,
         * no pending quests screen, and no welcome sequence.
         */
        @SubscribeEvent
        public static void loggedOut(final ClientPlayerNetworkEvent.LoggingOut event) {
            ClientAgeStatus.reset();
            viewerWasAllowed = null;
            openQuestsNextTick = false;
            welcomePhase = 0;
        }
    }

    private static boolean viewerOpen() {
        final LocalPlayer p = Minecraft.getInstance().player;
        // The recipe viewer counts as allowed only once a status is known and its recipeViewer
        // flag is set. Creative mode is passed separately to ViewerGate.
        return ViewerGate.open(ClientAgeStatus.known() && ClientAgeStatus.get().recipeViewer(),
                p != null && p.isCreative());
    }

    /** Shows or hides EMI as the viewer gate demands, logging when the decision changes. */
    private static void gateViewer() {
        if (!EmiBridge.available()) return;

        final boolean allowed = viewerOpen();
        // A null target leaves EMI as it is.
        final Boolean set = ViewerGate.target(allowed, viewerWasAllowed, EmiBridge.isEnabled());
        if (set != null) {
            EmiBridge.setEnabled(set);
            // Logs on the first decision of a session or when the allowed state flips, not on
            // every reapplication. viewerWasAllowed is checked for null before it is unboxed in
            // the comparison.
            if (viewerWasAllowed == null || viewerWasAllowed != allowed)
                VellelioCore.LOGGER.info("EMI {} (Age {})", set ? "shown" : "hidden", ClientAgeStatus.get().age());
        }
        // Updated every tick, even when no change was applied.
        viewerWasAllowed = allowed;
    }

    private static void tickWelcome(final Minecraft mc) {
        // An open screen pauses the countdown without counting, so both delays measure only ticks
        // where nothing covers the game.
        if (welcomePhase == 0 || mc.level == null) return;
        // Wait until no screen is open
        if (mc.screen != null) return;

        welcomeTicks++;
        if (welcomePhase == 1 && welcomeTicks >= WELCOME_TITLE_DELAY) {
            // Fade in 10, stay 70 and fade out 20 ticks. The subtitle is stored before setTitle
            // starts the display.
            mc.gui.setTimes(10, 70, 20);
            mc.gui.setSubtitle(Component.translatable("vellelio.welcome.subtitle").withStyle(ChatFormatting.GRAY));
            mc.gui.setTitle(Component.translatable("vellelio.welcome.title").withStyle(ChatFormatting.GOLD));
            welcomePhase = 2;
            welcomeTicks = 0;
        } else if (welcomePhase == 2 && welcomeTicks >= WELCOME_SCREEN_DELAY) {
            // The phase is cleared before the screen opens, which ends the sequence.
            welcomePhase = 0;
            mc.setScreen(new WelcomeScreen());
        }
    }

    /** Whether any translation key in the component tree is a nutrition key — see {@link ViewerGate} */
    private static boolean mentionsNutrition(final FormattedText text) {
        // Plain FormattedText that is not a Component never matches. The search recurses through
        // translation arguments and siblings and stops at the first nutrition key.
        if (!(text instanceof Component c)) return false;

        if (c.getContents() instanceof TranslatableContents tc) {
            if (ViewerGate.isNutritionKey(tc.getKey())) return true;
            for (final Object arg : tc.getArgs())
                if (arg instanceof Component a && mentionsNutrition(a)) return true;
        }
        for (final Component sibling : c.getSiblings())
            if (mentionsNutrition(sibling)) return true;
        return false;
    }

    /** Translation keys anywhere in a component tree, including arguments and siblings */
    private static List<String> translationKeys(final Component c, final List<String> out) {
        // Depth-first: a node's own key comes before its arguments' keys, then its siblings' keys,
        // all appended to the shared out list.
        if (c.getContents() instanceof TranslatableContents tc) {
            out.add(tc.getKey());
            for (final Object arg : tc.getArgs())
                if (arg instanceof Component a) translationKeys(a, out);
        }
        for (final Component sibling : c.getSiblings()) translationKeys(sibling, out);
        return out;
    }

    /**
     * Looked up once and cached for the rest of the run.
     */
    private static Boolean emiLoaded;

    private static boolean emiLoaded() {
        if (emiLoaded == null) emiLoaded = ModList.get().isLoaded("emi");
        return emiLoaded;
    }

    /** EMI classes are only reached through here, after EMI is known to be loaded */
    private static final class EmiAuditHooks {
        static void tick() {
            EmiAudit.tick();
        }
    }

    /** Ponder classes are only reached through here, after Ponder is known to be loaded */
    private static final class PonderHooks {
        static void register() {
            VellelioPonderPlugin.register();
        }
    }

    /**
     * Cached on first use, like emiLoaded.
     */
    private static Boolean lockedTooltips;

    private static boolean lockedTooltips() {
        if (lockedTooltips == null) lockedTooltips = ModList.get().isLoaded("progressivestages");
        return lockedTooltips;
    }

    /** Display names of every loaded mod, plus "Minecraft" */
    private static Set<String> modNames;

    /**
     * Built once and stored as an unmodifiable copy. Mods with the same display name collapse into
     * a single entry.
     */
    private static Set<String> modNames() {
        if (modNames == null) {
            final Set<String> names = new HashSet<>();
            names.add("Minecraft");
            for (final IModInfo info : ModList.get().getMods()) names.add(info.getDisplayName());
            modNames = Set.copyOf(names);
        }
        return modNames;
    }

}
