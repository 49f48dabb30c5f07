// Stand-in for Minecraft's FastColor: packed colour channels.
package net.minecraft.util;

/** Colours packed in an int. */
public final class FastColor {
    private FastColor() {
    }

    /** 0xAARRGGBB colours. */
    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int alpha(int color) {
            return color >>> 24;
        }

        public static int red(int color) {
            return color >> 16 & 0xFF;
        }

        public static int green(int color) {
            return color >> 8 & 0xFF;
        }

        public static int blue(int color) {
            return color & 0xFF;
        }

        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }

        /** The rgb colour with that alpha. */
        public static int color(int alpha, int rgb) {
            return alpha << 24 | rgb & 0xFFFFFF;
        }

        /** The colour fully opaque. */
        public static int opaque(int color) {
            return color | 0xFF000000;
        }
    }
}
