// Stand-in for Minecraft 1.20.1 net.minecraft.client.Options: plain replacement of the members this mod calls.
package net.minecraft.client;

/** Client options. */
public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
}
