// Stand-in for Forge 1.20.1 net.minecraftforge.fml.loading.FMLEnvironment: plain replacement of the members this mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Facts about the running game. */
public class FMLEnvironment {
    /** dist: the physical side; a host sets it before loading mods */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
