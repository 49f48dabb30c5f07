// Stand-in for Create's BoilerData: a tank's boiler state.
package com.simibubi.create.content.fluids.tank;

/** Heat, water supply and engines of a boiler (figures as Create counts them). */
public class BoilerData {
    public int activeHeat;
    public boolean passiveHeat;
    public float waterSupply;
    public int attachedEngines;

    /** One level per 4 tank blocks, at most 18. */
    public int getMaxHeatLevelForBoilerSize(int boilerSize) {
        return Math.min(18, boilerSize / 4);
    }

    /** One level per 10 mB/t of water, at most 18. */
    public int getMaxHeatLevelForWaterSupply() {
        return (int) Math.min(18, waterSupply / 10);
    }
}
