// Stand-in for Fabric API net.fabricmc.fabric.api.networking.v1.PacketSender: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

/** Sends packets back over the connection a packet came in on (the mod never answers this way). */
public interface PacketSender {
}
