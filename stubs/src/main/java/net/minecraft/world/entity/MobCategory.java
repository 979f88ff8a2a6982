// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.MobCategory: plain replacement of the members this mod calls.
package net.minecraft.world.entity;

/** The spawn categories of mobs, with the game's per-player caps. */
public enum MobCategory {
    /** hostile mobs */
    MONSTER("monster", 70),
    /** passive land animals */
    CREATURE("creature", 10),
    /** bats */
    AMBIENT("ambient", 15),
    /** axolotls */
    AXOLOTLS("axolotls", 5),
    /** glow squids */
    UNDERGROUND_WATER_CREATURE("underground_water_creature", 5),
    /** squid, dolphins */
    WATER_CREATURE("water_creature", 5),
    /** fish */
    WATER_AMBIENT("water_ambient", 20),
    /** everything else (no cap) */
    MISC("misc", -1);

    private final String name;
    private final int max;

    MobCategory(String name, int max) {
        this.name = name;
        this.max = max;
    }

    /** getName(): the lower-case name ("monster") */
    public String m_21607_() {
        return name;
    }

    /** getMaxInstancesPerChunk(): the category's mob cap (per 17x17 spawnable chunks); -1 for MISC */
    public int m_21608_() {
        return max;
    }
}
