// Stand-in for TFC's Climate: temperatures and the climate model of a level.
package net.dries007.tfc.util.climate;

import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.calendar.Calendars;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * A plain stand-in climate (TFC's noise fields are not reproduced): 15 °C at sea level, cooler with
 * elevation, a daily swing of 5 °C; rain comes and goes over a three-day cycle, thunder at its peak.
 */
public final class Climate {
    /** The average sea-level temperature, °C. */
    public static final float SEA_LEVEL_TEMPERATURE = 15f;
    private static final float SEA_LEVEL = 63f;
    private static final long DAY = 24000L;

    private static final ClimateModel MODEL = new ClimateModel() {
        @Override
        public boolean supportsRain() {
            return true;
        }

        @Override
        public float getRain(long calendarTicks) {
            return (float) Math.max(0, Math.sin(2 * Math.PI * calendarTicks / (3.0 * DAY)));
        }

        @Override
        public boolean getThunder(long calendarTicks) {
            return getRain(calendarTicks) > 0.9f;
        }
    };

    private Climate() {
    }

    public static ClimateModel get(Level level) {
        return MODEL;
    }

    public static float getAverageTemperature(Level level, BlockPos pos) {
        return Helpers.adjustAverageTemperatureByElevation(pos.getY(), SEA_LEVEL_TEMPERATURE, SEA_LEVEL);
    }

    public static float getInstantTemperature(Level level, BlockPos pos) {
        long t = Calendars.SERVER.getCalendarTicks();
        return getAverageTemperature(level, pos) + 5f * (float) Math.sin(2 * Math.PI * (t % DAY) / DAY);
    }
}
