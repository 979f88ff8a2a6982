// Stand-in for Forge 1.20.1 net.minecraftforge.fml.InterModComms: plain replacement of the members this mod calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** Inter-mod messages: one queue per receiving mod, drained by that mod in its IMC processing. */
public class InterModComms {
    private static final Map<String, ConcurrentLinkedQueue<IMCMessage>> QUEUES = new ConcurrentHashMap<>();

    private InterModComms() {
    }

    /** One message (queued for the mod it is sent to): who sent it, the method name and the payload supplier. */
    public record IMCMessage(String senderModId, String method, Supplier<?> messageSupplier) {
    }

    /** sendTo(senderModId, modId, method, thing): false if modId is not loaded */
    public static boolean sendTo(String senderModId, String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        QUEUES.computeIfAbsent(modId, k -> new ConcurrentLinkedQueue<>())
                .add(new IMCMessage(senderModId, method, thing));
        return true;
    }

    /** getMessages(modId, methodMatcher): takes the queued messages for modId whose method matches off its queue */
    public static Stream<IMCMessage> getMessages(String modId, Predicate<String> methodMatcher) {
        ConcurrentLinkedQueue<IMCMessage> queue = QUEUES.get(modId);
        List<IMCMessage> out = new ArrayList<>();
        if (queue != null) {
            for (Iterator<IMCMessage> it = queue.iterator(); it.hasNext(); ) {
                IMCMessage m = it.next();
                if (methodMatcher.test(m.method())) {
                    it.remove();
                    out.add(m);
                }
            }
        }
        return out.stream();
    }
}
