// Stand-in for the LuckPerms plugin (mod): a plain implementation of the served LuckPerms API (net.luckperms:api), only the members this mod reaches.
package example.luckperms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.event.LuckPermsEvent;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.util.Tristate;

/**
 * The LuckPerms plugin as the host runs it: per-player permission nodes, the API instance registered
 * with {@link LuckPermsProvider} as the plugin does when it enables, and a
 * {@link UserDataRecalculateEvent} to every subscriber when a player's nodes change.
 *
 * <p>The API objects are {@link Proxy} instances: the members the mod reaches (user manager,
 * context manager with one static query, cached permission data, event bus) answer; default
 * methods run as written; any other member throws {@link UnsupportedOperationException}.
 * Contexts are not modelled: every check uses the same static query options.</p>
 */
public final class LuckPermsStandIn {
    private LuckPermsStandIn() {
    }

    private static final Object UNHANDLED = new Object();
    private static final Map<UUID, Map<String, Boolean>> NODES = new ConcurrentHashMap<>();
    private static final Map<UUID, User> USERS = new ConcurrentHashMap<>();
    private static final List<Subscription> SUBSCRIBERS = new CopyOnWriteArrayList<>();
    private static final QueryOptions STATIC_QUERY = impl(QueryOptions.class, "QueryOptions(static)", (n, a) -> UNHANDLED);
    private static LuckPerms api;

    /** One {@code EventBus.subscribe}: the event type and its handler. */
    private record Subscription(Class<?> type, Consumer<Object> handler) {
    }

    /** host-side: builds the API and registers it as {@code LuckPermsProvider.get()}, as the plugin does on enable; once per JVM */
    public static synchronized LuckPerms start() {
        if (api != null) return api;
        UserManager users = impl(UserManager.class, "UserManager", (n, a) -> switch (n) {
            case "getUser/1" -> a[0] instanceof UUID id ? user(id) : UNHANDLED;
            default -> UNHANDLED;
        });
        ContextManager contexts = impl(ContextManager.class, "ContextManager", (n, a) -> switch (n) {
            case "getQueryOptions/1" -> a[0] instanceof User ? Optional.of(STATIC_QUERY) : STATIC_QUERY;
            case "getStaticQueryOptions/0" -> STATIC_QUERY;
            default -> UNHANDLED;
        });
        EventBus bus = impl(EventBus.class, "EventBus", (n, a) -> switch (n) {
            case "subscribe/2" -> subscribe((Class<?>) a[0], a[1]);
            case "subscribe/3" -> subscribe((Class<?>) a[1], a[2]);
            default -> UNHANDLED;
        });
        LuckPerms lp = impl(LuckPerms.class, "LuckPerms(stand-in)", (n, a) -> switch (n) {
            case "getUserManager/0" -> users;
            case "getContextManager/0" -> contexts;
            case "getEventBus/0" -> bus;
            default -> UNHANDLED;
        });
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, lp);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not register the LuckPerms API", e);
        }
        api = lp;
        return lp;
    }

    /**
     * host-side: sets a player's permission node to {@code value} (true grants, false negates) or,
     * with {@code null}, removes it; then recalculates the player's data, which fires
     * {@link UserDataRecalculateEvent}.
     */
    public static void setPermission(UUID player, String node, Boolean value) {
        Map<String, Boolean> nodes = NODES.computeIfAbsent(player, k -> new ConcurrentHashMap<>());
        if (value == null) nodes.remove(node);
        else nodes.put(node, value);
        if (api == null) return;
        User u = user(player);
        UserDataRecalculateEvent event = impl(UserDataRecalculateEvent.class, "UserDataRecalculateEvent", (n, a) -> switch (n) {
            case "getUser/0" -> u;
            default -> UNHANDLED;
        });
        for (Subscription s : SUBSCRIBERS) {
            if (s.type().isInstance(event)) s.handler().accept(event);
        }
    }

    /** host-side: the player's nodes (node to value), sorted */
    public static Map<String, Boolean> nodes(UUID player) {
        return new TreeMap<>(NODES.getOrDefault(player, Map.of()));
    }

    /** The node's value for a player: TRUE/FALSE when set, UNDEFINED otherwise. */
    private static Tristate check(UUID player, String node) {
        Boolean v = node == null ? null : NODES.getOrDefault(player, Map.of()).get(node);
        return v == null ? Tristate.UNDEFINED : Tristate.of(v);
    }

    private static User user(UUID id) {
        return USERS.computeIfAbsent(id, k -> impl(User.class, "User(" + k + ")", (n, a) -> switch (n) {
            case "getUniqueId/0" -> k;
            case "getCachedData/0" -> cachedData(k);
            default -> UNHANDLED;
        }));
    }

    private static CachedDataManager cachedData(UUID id) {
        CachedPermissionData perms = impl(CachedPermissionData.class, "CachedPermissionData(" + id + ")", (n, a) -> switch (n) {
            case "checkPermission/1" -> check(id, (String) a[0]);
            default -> UNHANDLED;
        });
        return impl(CachedDataManager.class, "CachedDataManager(" + id + ")", (n, a) -> switch (n) {
            case "getPermissionData/0", "getPermissionData/1" -> perms;
            default -> UNHANDLED;
        });
    }

    @SuppressWarnings("unchecked")
    private static EventSubscription<?> subscribe(Class<?> type, Object handler) {
        if (!LuckPermsEvent.class.isAssignableFrom(type)) throw new IllegalArgumentException("not an event: " + type);
        SUBSCRIBERS.add(new Subscription(type, (Consumer<Object>) handler));
        return impl(EventSubscription.class, "EventSubscription(" + type.getSimpleName() + ")", (n, a) -> UNHANDLED);
    }

    /**
     * A proxy of {@code type} whose calls go to {@code answers} with "name/argCount" and the
     * arguments; {@link #UNHANDLED} runs a default method as written, or throws.
     */
    @SuppressWarnings("unchecked")
    private static <T> T impl(Class<T> type, String label, BiFunction<String, Object[], Object> answers) {
        InvocationHandler h = (proxy, m, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            if (m.getDeclaringClass() == Object.class) {
                return switch (m.getName()) {
                    case "equals" -> proxy == a[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> label;
                };
            }
            Object r = answers.apply(m.getName() + "/" + a.length, a);
            if (r != UNHANDLED) return m.getReturnType() == void.class ? null : r;
            if (m.isDefault()) return InvocationHandler.invokeDefault(proxy, m, args);
            throw new UnsupportedOperationException("LuckPerms stand-in: " + type.getSimpleName() + "." + m.getName());
        };
        return (T) Proxy.newProxyInstance(LuckPermsStandIn.class.getClassLoader(), new Class<?>[]{type}, h);
    }
}
