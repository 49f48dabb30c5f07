package dev.vellelio.core.shrine;

import java.util.List;

/**
 * One tier of the shrine as the data defines it: the rites its awakening needs and the shrine's
 * response once it is awake.
 *
 * @param index    the tier, 0..8 (tier n is worked in Age n and awakens Age n+1)
 * @param rites    what must be done before the prayer is heard
 * @param response how the shrine answers the awakened tier
 */
public record ShrineTier(int index, List<Rite> rites, Response response) {

    /**
     * One condition of a tier, the Gathering or a Wayshrine. Fields a type does not use keep their
     * defaults.
     *
     * @param type     what kind of rite
     * @param amount   FE, for the energy rites
     * @param min      how many players, for the praying rite
     * @param hint     a lang key replacing the type's default line; empty for the default
     * @param key      the multiblock key whose cells the rite looks at
     * @param property the block state property a BLOCKSTATE rite checks
     * @param value    the value that property must have
     */
    public record Rite(Type type, long amount, int min, String hint, char key, String property, String value) {

        /** Rite kinds; the lower-cased name is the JSON {@code type} and part of lang keys. */
        public enum Type {
            /** FE drawn from the key's cells and spent by the awakening. */
            ENERGY_CONSUME,
            /** FE stored in the key's cells. */
            ENERGY,
            /** Every cell of the key has a block state property value. */
            BLOCKSTATE,
            /** Night, open sky, no rain. */
            SKY,
            /** At least {@code min} players pray together. */
            PLAYERS_PRAYING
        }
    }

    /** The shrine's answer to an awakened tier. */
    public record Response(int beamColor) {
    }
}
