// Stand-in for Minecraft 1.20.1 net.minecraft.world.effect.MobEffectInstance: plain replacement of the members this mod calls.
package net.minecraft.world.effect;

/** An effect on an entity: which, for how many more ticks, how strong (amplifier 0 = level I). */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    /** new MobEffectInstance(effect, durationTicks, amplifier) */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /** getEffect() */
    public MobEffect getEffect() {
        return effect;
    }

    /** getDuration(): ticks left */
    public int m_19557_() {
        return duration;
    }

    /** getAmplifier() */
    public int m_19564_() {
        return amplifier;
    }

    /** tick(): one tick passes; false once the effect has run out */
    public boolean tick() {
        if (duration > 0) duration--;
        return duration > 0;
    }
}
