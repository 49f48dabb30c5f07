// Stand-in for TFC's ICalendar: the calendar's time.
package net.dries007.tfc.util.calendar;

/** A calendar. */
public interface ICalendar {
    /** Ticks since the calendar's start. */
    long getCalendarTicks();
}
