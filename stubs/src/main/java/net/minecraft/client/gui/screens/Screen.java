// Stand-in for Minecraft's Screen: a GUI screen with widgets; NeoForge's init events are posted as in the game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/** A screen: title, size and child widgets. */
public abstract class Screen implements GuiEventListener {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    /** Width in GUI units. */
    public int width;
    /** Height in GUI units. */
    public int height;
    @Nullable
    protected Minecraft minecraft;
    protected Font font;

    protected Screen(Component title) {
        this.title = title;
    }

    /** The title. */
    public Component getTitle() {
        return title;
    }

    /** Lays the screen out for a size: posts {@link ScreenEvent.Init.Pre}, runs {@link #init()}, posts the post event. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget))
                .isCanceled()) {
            init();
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    /** Adds the screen's widgets. */
    protected void init() {
    }

    /** Adds a widget that is drawn and takes input. */
    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        if (widget instanceof AbstractWidget w) {
            renderables.add(w);
        }
        children.add(widget);
        return widget;
    }

    /** Adds a widget that takes input. */
    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** Removes a widget. */
    protected void removeWidget(GuiEventListener widget) {
        if (widget instanceof AbstractWidget w) {
            renderables.remove(w);
        }
        children.remove(widget);
    }

    private void addEventWidget(GuiEventListener widget) {
        addRenderableWidget(widget);
    }

    /** The widgets taking input. */
    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** Draws the widgets. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : List.copyOf(renderables)) {
            w.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Ticks the screen. */
    public void tick() {
    }

    /** Closes the screen. */
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    /** Called when the screen is replaced or closed. */
    public void removed() {
    }

    /** Whether the single-player game pauses while this screen is open. */
    public boolean isPauseScreen() {
        return true;
    }
}
