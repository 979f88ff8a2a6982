// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkRegistry: plain replacement of the members this mod calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/** Makes network channels. */
public class NetworkRegistry {
    private NetworkRegistry() {
    }

    /** Builder of one channel: name, protocol version, and which versions each side accepts. */
    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version;
        private Predicate<String> clientAccepted;
        private Predicate<String> serverAccepted;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        /** named(name) */
        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        /** networkProtocolVersion(version) */
        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        /** clientAcceptedVersions(test): which server versions a client accepts */
        public ChannelBuilder clientAcceptedVersions(Predicate<String> test) {
            this.clientAccepted = test;
            return this;
        }

        /** serverAcceptedVersions(test): which client versions a server accepts */
        public ChannelBuilder serverAcceptedVersions(Predicate<String> test) {
            this.serverAccepted = test;
            return this;
        }

        /** simpleChannel(): the channel; both sides run this same version here, so both must accept it */
        public SimpleChannel simpleChannel() {
            if (version == null || clientAccepted == null || serverAccepted == null) {
                throw new IllegalStateException("Channel " + name + " needs a protocol version and both accept tests");
            }
            String v = version.get();
            if (!clientAccepted.test(v) || !serverAccepted.test(v)) {
                throw new IllegalStateException("Channel " + name + " does not accept its own protocol version " + v);
            }
            return new SimpleChannel(name);
        }
    }
}
