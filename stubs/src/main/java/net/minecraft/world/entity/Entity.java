// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Entity: plain replacement of the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

/** Anything that moves in a level: position, rotation, id. */
public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private final int airSupply = 300;
    private boolean shiftKeyDown;
    /** yRotO: the yaw of the previous tick */
    public float f_19859_;
    /** xRotO: the pitch of the previous tick */
    public float f_19860_;
    /** tickCount: ticks this entity has lived */
    public int f_19797_;

    /** new Entity(type, level): at 0, 0, 0, not yet added to the level */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType() */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    /** setLevel(level): the level moves the entity over (see Level.addFreshEntity) */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getUUID() */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID(id) */
    public void setUUID(UUID id) {
        this.uuid = id;
    }

    /** getScoreboardName(): the name its scores are kept under (the UUID for a plain entity) */
    public String m_6302_() {
        return uuid.toString();
    }

    /** getDisplayName(): the entity type's name */
    public Component m_5446_() {
        return type.m_20676_();
    }

    /** getTeam(): the scoreboard team of its scoreboard name, or null */
    public Team m_5647_() {
        return level.m_6188_().getPlayersTeam(m_6302_());
    }

    /** hasPermissions(level): false for a plain entity */
    public boolean m_20310_(int permissionLevel) {
        return false;
    }

    /** isSpectator() */
    public boolean m_5833_() {
        return false;
    }

    /** position() */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** getPosition(partialTick): the position (the stand-in keeps no previous-tick position to blend with) */
    public Vec3 m_20318_(float partialTick) {
        return m_20182_();
    }

    /** getX() */
    public double m_20185_() {
        return x;
    }

    /** getY() */
    public double m_20186_() {
        return y;
    }

    /** getZ() */
    public double m_20189_() {
        return z;
    }

    /** getBlockX() */
    public int m_146903_() {
        return (int) Math.floor(x);
    }

    /** getBlockY() */
    public int m_146904_() {
        return (int) Math.floor(y);
    }

    /** getBlockZ() */
    public int m_146907_() {
        return (int) Math.floor(z);
    }

    /** blockPosition(): the block the entity's feet are in */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** setPos(x, y, z) */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** teleportTo(x, y, z): moves the entity within its level */
    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getYRot(): yaw in degrees (0 = south, 90 = west) */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot(): pitch in degrees (-90 = up, 90 = down) */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot(yaw): ignored if not finite, as in the game */
    public void m_146922_(float yaw) {
        if (Float.isFinite(yaw)) this.yRot = yaw;
    }

    /** setXRot(pitch): ignored if not finite, as in the game */
    public void m_146926_(float pitch) {
        if (Float.isFinite(pitch)) this.xRot = pitch;
    }

    /** getViewYRot(partialTick): the yaw blended from the previous tick's */
    public float m_5675_(float partialTick) {
        return partialTick == 1.0f ? yRot : f_19859_ + (yRot - f_19859_) * partialTick;
    }

    /** getBbWidth() */
    public float m_20205_() {
        return type.getWidth();
    }

    /** getBbHeight() */
    public float m_20206_() {
        return type.getHeight();
    }

    /** getEyeHeight(): 85% of the height, the game's default */
    public float m_20192_() {
        return m_20206_() * 0.85f;
    }

    /** getEyePosition() */
    public Vec3 m_146892_() {
        return new Vec3(x, y + m_20192_(), z);
    }

    /** getEyePosition(partialTick): the eye position (no previous-tick position kept) */
    public Vec3 m_20299_(float partialTick) {
        return m_146892_();
    }

    /** getLookAngle(): the unit vector the entity looks along */
    public Vec3 m_20154_() {
        return viewVector(xRot, yRot);
    }

    /** getViewVector(partialTick): the look vector from the rotations blended with the previous tick's */
    public Vec3 m_20252_(float partialTick) {
        float pitch = partialTick == 1.0f ? xRot : f_19860_ + (xRot - f_19860_) * partialTick;
        return viewVector(pitch, m_5675_(partialTick));
    }

    /** isShiftKeyDown() */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown(down) */
    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /** getAirSupply(): ticks of air left (300 when not under water) */
    public int m_20146_() {
        return airSupply;
    }

    /** tick(): one game tick (the level calls it); remembers this tick's rotation as the previous one */
    public void tick() {
        f_19797_++;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    private static Vec3 viewVector(float pitchDeg, float yawDeg) {
        double pitch = Math.toRadians(pitchDeg);
        double yaw = Math.toRadians(-yawDeg);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }
}
