// Stand-in for Minecraft's MapColor: a block's colour on maps.
package net.minecraft.world.level.material;

/** A map colour: an id and an RGB value. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 8368696);
    public static final MapColor SAND = new MapColor(2, 16247203);
    public static final MapColor FIRE = new MapColor(4, 16711680);
    public static final MapColor METAL = new MapColor(6, 10987431);
    public static final MapColor SNOW = new MapColor(8, 16777215);
    public static final MapColor DIRT = new MapColor(10, 9923917);
    public static final MapColor STONE = new MapColor(11, 7368816);
    public static final MapColor WATER = new MapColor(12, 4210943);
    public static final MapColor WOOD = new MapColor(13, 9402184);
    public static final MapColor QUARTZ = new MapColor(14, 16776437);
    public static final MapColor GOLD = new MapColor(30, 16445005);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 14188339);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(17, 6724056);
    public static final MapColor COLOR_CYAN = new MapColor(23, 5013401);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 8339378);
    public static final MapColor COLOR_BROWN = new MapColor(26, 6704179);
    public static final MapColor COLOR_BLACK = new MapColor(29, 1644825);
    public static final MapColor TERRACOTTA_ORANGE = new MapColor(37, 10441252);

    public final int id;
    public final int col;

    /**
     * Unlike the game's constructor, this one does not record the colour in a table by id, so no
     * colour can be looked up by its id here.
     */
    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
