// Stand-in for Minecraft 1.20.1 net.minecraft.core.BlockPos: plain replacement of the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.phys.Vec3;

/** An immutable block position (integer x, y, z). */
public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    /** new BlockPos(x, y, z) */
    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** containing(x, y, z): the block that contains the point (coordinates floored) */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** containing(position): the block that contains the point */
    public static BlockPos m_274446_(Vec3 pos) {
        return m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** betweenClosed(a, b): every position in the box spanned by a and b, both included (x fastest, then y, then z) */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int w = Math.max(a.x, b.x) - x0 + 1, h = Math.max(a.y, b.y) - y0 + 1, d = Math.max(a.z, b.z) - z0 + 1;
        long total = (long) w * h * d;
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long i = index++;
                return new BlockPos(x0 + (int) (i % w), y0 + (int) (i / w % h), z0 + (int) (i / w / h));
            }
        };
    }

    /** getX() */
    public int m_123341_() {
        return x;
    }

    /** getY() */
    public int m_123342_() {
        return y;
    }

    /** getZ() */
    public int m_123343_() {
        return z;
    }

    /** immutable(): this position (already immutable) */
    public BlockPos m_7949_() {
        return this;
    }

    /** offset(dx, dy, dz) */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    /** above(): one block up */
    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }

    /** below(): one block down */
    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    /** distSqr(other): squared distance between the two positions */
    public double m_123331_(BlockPos other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distToCenterSqr(x, y, z): squared distance from the block's centre to the point */
    public double m_203198_(double px, double py, double pz) {
        double dx = x + 0.5 - px, dy = y + 0.5 - py, dz = z + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** toShortString(): "x, y, z" */
    public String m_123344_() {
        return x + ", " + y + ", " + z;
    }

    /** equals: same coordinates */
    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    /** hashCode over the coordinates */
    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    /** toString(): "BlockPos{x=.., y=.., z=..}" as in the game */
    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
