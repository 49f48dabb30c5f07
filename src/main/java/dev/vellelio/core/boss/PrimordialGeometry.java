package dev.vellelio.core.boss;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The orb's node geometry: where the ten shards' nodes sit as the ring spins
 * and tilts, where the beams land, and whether a shot passes through a node.
 */
public final class PrimordialGeometry {
    public static final double HOVER = 7.0;
    public static final double BODY_Y = 3.5;
    /** The first node's position, in model pixels. */
    private static final double NODE_X = -44, NODE_Y = -0.5, NODE_Z = 17;
    public static final int SHARDS = 10;

    private PrimordialGeometry() {
    }

    /** Angle between neighbouring shards. */
    private static final double SHARD_STEP = Math.toRadians(360.0 / SHARDS);
    /** The idle spin of the ring. */
    public static final double SPIN_DEGREES_PER_TICK = 27.0;
    /**
     * A full turn every 360 / 27 ≈ 13.3 ticks.
     */
    private static final double SPIN_PER_TICK = Math.toRadians(SPIN_DEGREES_PER_TICK);
    /** The horizontal distance at which a beam meets the ground. */
    public static final double BEAM_RADIUS = 9.0;
    /** How close a shot must pass to a node to hit it, in blocks. */
    public static final double NODE_HIT_RADIUS = 1.25;
    /**
     * The same array as ShotAge.COLORS, not a copy; writing one changes the other.
     */
    public static final int[] NODE_COLORS = ShotAge.COLORS;

    /** The centre of the node ring in model coordinates. */
    public static Vector3f nodeCentreModel() {
        return new Vector3f(-2.75F, 3.46875F, 1.0625F);
    }

    /** The ring's tilt for this phase, in radians. */
    public static float tilt(int phase) {
        return (float) Math.toRadians(switch (phase) {
            case 2 -> 35;
            case 3 -> 10;
            default -> 18;
        });
    }

    /** The rotation of the ring at this tick. */
    public static float spin(double gameTime) {
        // Wrapped in double before the float cast, so a large game time keeps its precision. The
        // result lies in [0, 2π) for non-negative time.
        return (float) (gameTime * SPIN_PER_TICK % (2 * Math.PI));
    }

    /** The node currently highest on the tilted ring. */
    public static int topNode(int phase, double gameTime) {
        float tilt = tilt(phase);
        float spin = spin(gameTime);
        int best = 0;
        // Negative MAX_VALUE, not MIN_VALUE, which is positive. Ties keep the lower index.
        double by = -Double.MAX_VALUE;
        for (int i = 0; i < SHARDS; i++) {
            double y = nodeModel(i, tilt, spin).y;
            if (y > by) {
                by = y;
                best = i;
            }
        }
        return best;
    }

    /**
     * A node in model coordinates (blocks): the shard's place on the ring, then
     * the spin, then the phase tilt.
     */
    public static Vec3 nodeModel(int i, float tilt, float spin) {
        double x = NODE_X, y = NODE_Y, z = NODE_Z;
        // rotate to the shard's place on the ring, then by the spin
        double a = -SHARD_STEP * i;
        double x1 = x * Math.cos(a) + z * Math.sin(a), z1 = -x * Math.sin(a) + z * Math.cos(a);
        double x2 = x1 * Math.cos(spin) + z1 * Math.sin(spin);
        double z2 = -x1 * Math.sin(spin) + z1 * Math.cos(spin);
        // tilt about the X axis
        double y3 = y * Math.cos(tilt) - z2 * Math.sin(tilt);
        double z3 = y * Math.sin(tilt) + z2 * Math.cos(tilt);
        // Sixteen model pixels per block. Node 0 with zero spin and tilt lands at (-2.75, 3.46875,
        // 1.0625).
        return new Vec3(x2 / 16, y3 / 16 + BODY_Y, z3 / 16);
    }

    /** A node offset from the orb in world coordinates at this yaw. */
    public static Vec3 nodeOffset(int i, float yawDeg, float tilt, float spin) {
        Vec3 m = nodeModel(i, tilt, spin);
        // Rotates the model offset about the vertical axis by 180° minus the yaw.
        double t = Math.toRadians(180 - yawDeg);
        return new Vec3(m.x * Math.cos(t) + m.z * Math.sin(t), m.y, -m.x * Math.sin(t) + m.z * Math.cos(t));
    }

    /** Where a beam meets the ground, relative to the orb, in the beam's direction. */
    public static Vec3 beamTarget(float beamYawDeg) {
        double a = Math.toRadians(beamYawDeg);
        // Yaw 0 gives (9, −7, 0): BEAM_RADIUS out and HOVER down.
        return new Vec3(Math.cos(a) * BEAM_RADIUS, -HOVER, Math.sin(a) * BEAM_RADIUS);
    }

    /**
     * Whether a shot moving from {@code pos} along {@code motion} passes through
     * the node sphere: the start point test, or the closest approach along the
     * path within a limited stretch around it.
     */
    public static boolean pathHits(Vec3 node, Vec3 pos, Vec3 motion) {
        if (pos.distanceTo(node) <= NODE_HIT_RADIUS) {
            return true;
        }
        double len = motion.length();
        // A near-still shot only gets the start-point test.
        if (len < 1.0e-4) {
            return false;
        }
        Vec3 dir = motion.scale(1.0 / len);
        double along = node.subtract(pos).dot(dir);
        // Closest approach only counts from one block behind the start to one block past twice
        // this tick's motion.
        if (along < -1 || along > 2 * len + 1) {
            return false;
        }
        return pos.add(dir.scale(along)).distanceTo(node) <= NODE_HIT_RADIUS;
    }
}
