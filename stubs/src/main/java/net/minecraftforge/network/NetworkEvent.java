// Stand-in for Forge 1.20.1 net.minecraftforge.network.NetworkEvent: plain replacement of the members this mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Network events; only their {@link Context} is used here. */
public final class NetworkEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkEvent.class);

    private NetworkEvent() {
    }

    /** What a packet handler gets along with the message: the sender and the receiving side's work queue. */
    public static class Context {
        private final ServerPlayer sender;
        private final Executor workQueue;
        private boolean packetHandled;

        /**
         * new Context(sender, workQueue) (host side): sender is null on the client; workQueue runs tasks on the
         * receiving side's main thread
         */
        public Context(ServerPlayer sender, Executor workQueue) {
            this.sender = sender;
            this.workQueue = workQueue;
        }

        /** getSender(): the player who sent a client-to-server packet, null on the client */
        public ServerPlayer getSender() {
            return sender;
        }

        /** enqueueWork(work): the work runs on the receiving side's main thread; a failure is logged */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            // Always queued, even from the main thread; Forge runs the work at once when already
            // on that thread.
            workQueue.execute(() -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (Throwable t) {
                    LOGGER.error("Packet work failed", t);
                    done.completeExceptionally(t);
                }
            });
            return done;
        }

        /** setPacketHandled(handled) */
        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }
    }
}
