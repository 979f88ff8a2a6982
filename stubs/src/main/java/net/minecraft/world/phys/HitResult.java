// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.HitResult: plain replacement of the members this mod calls.
package net.minecraft.world.phys;

/** What a ray (the crosshair, a click) hit. */
public abstract class HitResult {
    /** the point that was hit */
    protected final Vec3 location;

    /** new HitResult(location) */
    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** getType(): what kind of thing was hit */
    public abstract Type m_6662_();

    /** HitResult.Type */
    public enum Type {
        /** nothing */
        MISS,
        /** a block */
        BLOCK,
        /** an entity */
        ENTITY
    }
}
