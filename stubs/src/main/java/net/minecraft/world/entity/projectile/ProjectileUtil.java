// Stand-in for Minecraft's ProjectileUtil: what a projectile hits on its next move.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Hit tests along a projectile's motion: the first non-air block on the segment, then the nearest entity before it. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        HitResult hit = clipBlocks(level, from, to);
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    /** The entity whose (slightly grown) box the segment enters first, or null. */
    @Nullable
    private static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : level.getEntities(projectile, area, filter)) {
            AABB box = e.getBoundingBox().inflate(0.3);
            Double t = clip(box, from, to);
            if (t != null) {
                double d = from.distanceToSqr(from.lerp(to, t));
                if (d < best) {
                    best = d;
                    found = e;
                    at = from.lerp(to, t);
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }

    /** Where (0..1) the segment enters the box, or null if it misses it. */
    @Nullable
    private static Double clip(AABB box, Vec3 from, Vec3 to) {
        double t0 = 0.0;
        double t1 = 1.0;
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0e-9) {
                if (o[i] < min[i] || o[i] > max[i]) {
                    return null;
                }
                continue;
            }
            double a = (min[i] - o[i]) / d[i];
            double b = (max[i] - o[i]) / d[i];
            t0 = Math.max(t0, Math.min(a, b));
            t1 = Math.min(t1, Math.max(a, b));
            if (t0 > t1) {
                return null;
            }
        }
        return t0;
    }

    /** The first non-air block met walking the segment in small steps. */
    private static HitResult clipBlocks(Level level, Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        double len = d.length();
        // Every block hit reports the face opposite the motion at a sample point inside the block,
        // whereas Minecraft reports the face and surface point the ray actually crossed.
        Direction face = Direction.getNearest(-d.x, -d.y, -d.z);
        // The path is sampled every 0.1 blocks and any non-air block stops it as if it were a full
        // cube, unlike Minecraft, whose level clip traces exact collision shapes and lets
        // projectiles pass blocks without one, such as grass.
        int steps = Math.max(1, (int) Math.ceil(len / 0.1));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!level.getBlockState(pos).isAir()) {
                return new BlockHitResult(p, face, pos, false);
            }
        }
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }
}
