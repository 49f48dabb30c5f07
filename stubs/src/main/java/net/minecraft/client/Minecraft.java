// Stand-in for Minecraft's client: the single-player client that runs in the host's process and draws nothing.
package net.minecraft.client;

import java.util.concurrent.Executor;
import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/** The client: its level, player, open screen and the (drawing-free) render parts. */
public class Minecraft implements Executor {
    private static Minecraft instance;

    /** The level the player is in, or null before joining. */
    @Nullable
    public ClientLevel level;
    /** The local player, or null before joining. */
    @Nullable
    public LocalPlayer player;
    /** The open screen, or null when none is. */
    @Nullable
    public Screen screen;
    /** The client settings. */
    public final Options options = new Options();
    /** The HUD. */
    public final Gui gui = new Gui();
    /** The text renderer. */
    public final Font font = new Font();

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private boolean pause;

    /** The client; made on first use. */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Opens a screen (null closes the open one), posting NeoForge's opening event first. */
    public void setScreen(@Nullable Screen next) {
        if (next != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, next));
            if (event.isCanceled()) {
                return;
            }
            next = event.getNewScreen();
        }
        Screen old = screen;
        if (old != null && old != next) {
            old.removed();
        }
        screen = next;
        pause = next != null && next.isPauseScreen();
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: posts the pre and post tick events and ticks the open screen. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Whether the single-player game is paused by a pausing screen. */
    public boolean isPaused() {
        return pause;
    }

    /** The game window. */
    public Window getWindow() {
        return window;
    }

    /** The sound manager. */
    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** The background music manager. */
    public MusicManager getMusicManager() {
        return musicManager;
    }

    /** The buffers frames are drawn into. */
    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /** The item renderer. */
    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    /** The block renderer. */
    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    /** The F3 overlay. */
    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    /** The sprites of a texture atlas by id (every sprite covers the whole atlas here). */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return sprite -> new TextureAtlasSprite(atlas, sprite);
    }

    /** Runs a task on the client thread (at once: the host has one thread for the client). */
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
