package dev.vellelio.core.compat.tfc;

import dev.vellelio.core.sky.SkyHarvestData;
import dev.vellelio.core.sky.StormForecast;

import net.dries007.tfc.util.calendar.Calendars;
import net.dries007.tfc.util.climate.Climate;
import net.dries007.tfc.util.climate.ClimateModel;
import net.minecraft.server.level.ServerLevel;

/**
 * The storm forecast under TerraFirmaCraft: the forecast is a replay of
 * {@code Climate.get(overworld).getRain/getThunder}.
 */
public final class TfcWeather {

    private TfcWeather() {}

    /** The forecast replayed from TFC's climate model; a model without rain gives an empty forecast. */
    public static StormForecast forecast(ServerLevel overworld, SkyHarvestData.Storm rain, long now) {
        ClimateModel climate = Climate.get(overworld);
        if (!climate.supportsRain()) {
            // The empty forecast: every field except the start is zero.
            return new StormForecast(now, 0L, 0L, 0.0, 0.0);
        }
        // There are two clocks. TFC's calendar ticks feed the climate model's rain and thunder,
        // and now is passed on for the forecast itself.
        long nowTfc = Calendars.SERVER.getCalendarTicks();
        return StormForecast.replay(rain, nowTfc, now,
                overworld.getRainLevel(1f), overworld.getThunderLevel(1f),
                climate::getRain, climate::getThunder);
    }
}
