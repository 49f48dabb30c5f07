// Stand-in for TFC's ClimateModel: a level's weather and temperature model.
package net.dries007.tfc.util.climate;

/** Weather by calendar tick. */
public interface ClimateModel {
    boolean supportsRain();

    /** Rain intensity 0..1 at the calendar tick. */
    float getRain(long calendarTicks);

    /** True when it thunders at the calendar tick. */
    boolean getThunder(long calendarTicks);
}
