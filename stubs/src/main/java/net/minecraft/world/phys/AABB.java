// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.AABB: plain replacement of the members this mod calls.
package net.minecraft.world.phys;

/** An axis-aligned box; the constructor sorts each pair of corners into min and max. */
public class AABB {
    /** minX */
    public final double f_82288_;
    /** minY */
    public final double f_82289_;
    /** minZ */
    public final double f_82290_;
    /** maxX */
    public final double f_82291_;
    /** maxY */
    public final double f_82292_;
    /** maxZ */
    public final double f_82293_;

    /** new AABB(x1, y1, z1, x2, y2, z2): the box between the two corners */
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }
}
