// Stand-in for FTB Library's CustomClickEvent: a click with a custom id (from quests and GUIs).
package dev.ftb.mods.ftblibrary.ui;

import dev.architectury.event.Event;
import dev.architectury.event.EventActor;
import dev.architectury.event.EventFactory;

import net.minecraft.resources.ResourceLocation;

/** A custom click; posted through {@link #EVENT}'s invoker. */
public record CustomClickEvent(ResourceLocation id) {
    public static final Event<EventActor<CustomClickEvent>> EVENT = EventFactory.createEventResult();
}
