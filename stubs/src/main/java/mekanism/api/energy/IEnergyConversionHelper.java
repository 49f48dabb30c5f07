// Stand-in for Mekanism's IEnergyConversionHelper: the unit conversions (FE at Mekanism's default 2.5 J).
package mekanism.api.energy;

/** The conversions Mekanism offers. */
public interface IEnergyConversionHelper {
    /** The instance. */
    IEnergyConversionHelper INSTANCE = () -> new IEnergyConversion() {
        @Override
        public long convertFrom(long fe) {
            return fe > Long.MAX_VALUE / 5 * 2 ? Long.MAX_VALUE : fe * 5 / 2;
        }

        @Override
        public long convertTo(long joules) {
            return joules / 5 * 2 + (joules % 5) * 2 / 5;
        }
    };

    /** Forge Energy: 1 FE = 2.5 J. */
    IEnergyConversion feConversion();
}
