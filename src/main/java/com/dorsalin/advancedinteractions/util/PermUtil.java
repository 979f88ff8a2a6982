package com.dorsalin.advancedinteractions.util;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

/**
 * Optional LuckPerms permission lookup.
 *
 * <p>LuckPerms is an optional dependency, so all access is done via reflection.
 * The method handles are cached once, but the {@code User}, {@code QueryOptions}
 * and permission data are resolved again on every check. Reflective failures
 * result in "denied" or a fallback rather than an exception.</p>
 */
public final class PermUtil {
    private PermUtil() {}

    private static volatile boolean luckPermsSeen = false;

    /** True once LuckPerms is ever observed present (latches). */
    public static boolean isLuckPermsLoaded() {
        if (luckPermsSeen) return true;
        try {
            Class<?> providerClz = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object lp = providerClz.getMethod("get").invoke(null);
            if (lp != null) luckPermsSeen = true;
        } catch (Throwable ignored) {
        }
        return luckPermsSeen;
    }

    /**
     * Evaluate a permission gate for a player.
     *
     * <p>With neither a non-blank {@code perm} nor {@code opLevel >= 0} the gate is open.
     * Otherwise the player passes if they have the permission node or the given op level.
     * A perm-only gate without LuckPerms falls back to a plain OP-2 check.</p>
     */
    public static boolean check(ServerPlayer player, String perm, int opLevel) {
        boolean hasPerm = perm != null && !perm.isBlank();
        boolean hasOp = opLevel >= 0;

        if (!hasPerm && !hasOp) return true;
        if (player == null) return false;
        if (hasPerm && hasPermission(player, perm.trim())) return true;
        if (hasOp && player.m_20310_(Math.min(4, opLevel))) return true;
        // No LuckPerms + perm-only gate -> fall back to plain OP-2.
        return hasPerm && !hasOp && !isLuckPermsLoaded()
                && player.m_20310_(2);
    }

    /**
     * Reflective LuckPerms method handles resolved once. User and query data are still
     * resolved per check; only the method descriptors are cached. If classes or methods
     * are missing, {@code failed} is set and the slow path is used from then on.
     */
    private static final class Fast {
        private static volatile boolean ready = false;
        private static volatile boolean failed = false;
        private static Object lp;
        private static Method getUserManager, getUser, getContextManager,
                getQueryOptions, getStaticQueryOptions, getCachedData, getPermissionData,
                checkPermission, asBoolean;

        private static synchronized boolean init() {
            if (ready) return true;
            if (failed) return false;
            try {
                Class<?> provider = Class.forName("net.luckperms.api.LuckPermsProvider");
                Object api = provider.getMethod("get").invoke(null);
                if (api == null) return false;
                Class<?> lpI   = Class.forName("net.luckperms.api.LuckPerms");
                Class<?> umI   = Class.forName("net.luckperms.api.model.user.UserManager");
                Class<?> cmI   = Class.forName("net.luckperms.api.context.ContextManager");
                Class<?> userI = Class.forName("net.luckperms.api.model.user.User");
                Class<?> cdmI  = Class.forName("net.luckperms.api.cacheddata.CachedDataManager");
                Class<?> cpdI  = Class.forName("net.luckperms.api.cacheddata.CachedPermissionData");
                Class<?> qoI   = Class.forName("net.luckperms.api.query.QueryOptions");
                Class<?> triI  = Class.forName("net.luckperms.api.util.Tristate");
                getUserManager        = lpI.getMethod("getUserManager");
                getContextManager     = lpI.getMethod("getContextManager");
                getUser               = umI.getMethod("getUser", UUID.class);
                getQueryOptions       = cmI.getMethod("getQueryOptions", userI);
                getStaticQueryOptions = cmI.getMethod("getStaticQueryOptions");
                getCachedData         = userI.getMethod("getCachedData");
                getPermissionData     = cdmI.getMethod("getPermissionData", qoI);
                checkPermission       = cpdI.getMethod("checkPermission", String.class);
                asBoolean             = triI.getMethod("asBoolean");
                lp = api;
                ready = true;
                luckPermsSeen = true;
                return true;
            } catch (ClassNotFoundException | NoSuchMethodException missing) {
                failed = true; // definitively absent/incompatible -> stop trying
                return false;
            } catch (Throwable t) {
                return false; // transient -> retry next call
            }
        }

        /** Boolean result, or null to fall back to the slow path. */
        static Boolean check(ServerPlayer player, String node) {
            if (!ready && !init()) return null;
            try {
                Object um = getUserManager.invoke(lp);
                Object user = um == null ? null : getUser.invoke(um, player.m_20148_());
                if (user == null) return null; // caller's slow path handles load/uncached
                Object cm = getContextManager.invoke(lp);
                Object qo = null;
                if (cm != null) {
                    Object opt = getQueryOptions.invoke(cm, user);
                    if (opt instanceof Optional<?> o && o.isPresent()) qo = o.get();
                    if (qo == null) qo = getStaticQueryOptions.invoke(cm);
                }
                if (qo == null) return null;
                Object perm = getPermissionData.invoke(getCachedData.invoke(user), qo);
                Object tri = checkPermission.invoke(perm, node);
                Object b = asBoolean.invoke(tri);
                return b instanceof Boolean bb ? bb : Boolean.FALSE;
            } catch (Throwable t) {
                return null; // any reflective/LP surprise -> defer to slow path (which try/catches)
            }
        }
    }

    /**
     * Ask LuckPerms whether the player has {@code node}.
     * Tries the cached fast path first, then a fully reflective lookup of the user,
     * the query options and the permission data. Returns false when LuckPerms is
     * absent or anything can't be resolved.
     */
    public static boolean hasPermission(ServerPlayer player, String node) {
        if (player == null || node == null || node.isBlank()) return false;

        Boolean fast = Fast.check(player, node);
        if (fast != null) return fast;

        try {
            Class<?> providerClz = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object lp = providerClz.getMethod("get").invoke(null);
            if (lp == null) return false;

            // Step 1: resolve a User object (not a user manager)
            Object user = null;
            try {
                // Try the UserManager, starting a load if the user isn't cached
                Object um = lp.getClass().getMethod("getUserManager").invoke(lp);
                if (um != null) {
                    user = um.getClass().getMethod("getUser", UUID.class).invoke(um, player.m_20148_());
                    if (user == null) {
                        try {
                            Object fut = um.getClass().getMethod("loadUser", UUID.class).invoke(um, player.m_20148_());
                            if (fut instanceof CompletableFuture<?> cf) {
                                Object loaded = cf.getNow(null);
                                if (loaded != null) user = loaded;
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            try {
                // Try player adapter path
                Object adapter = lp.getClass().getMethod("getPlayerAdapter", Class.class).invoke(lp, ServerPlayer.class);
                if (adapter != null) {
                    user = adapter.getClass().getMethod("getUser", ServerPlayer.class).invoke(adapter, player);
                }
            } catch (Throwable ignored) {
            }

            // Step 2: fall back to userManager.getUser if still null
            if (user == null) {
                try {
                    Object um = lp.getClass().getMethod("getUserManager").invoke(lp);
                    if (um != null) {
                        user = um.getClass().getMethod("getUser", UUID.class).invoke(um, player.m_20148_());
                    }
                } catch (Throwable ignored) {
                }
            }

            if (user == null) return false;

            // Step 3: get query options
            Object queryOptions = null;
            try {
                Object ctxMgr = lp.getClass().getMethod("getContextManager").invoke(lp);
                if (ctxMgr != null) {
                    Object opt = null;
                    // first try the user's runtime class as parameter type
                    try {
                        opt = ctxMgr.getClass().getMethod("getQueryOptions", user.getClass()).invoke(ctxMgr, user);
                    } catch (Throwable t0) {
                        // then try the API User interface
                        try {
                            Class<?> userClz = Class.forName("net.luckperms.api.model.user.User");
                            opt = ctxMgr.getClass().getMethod("getQueryOptions", userClz).invoke(ctxMgr, user);
                        } catch (Throwable ignored) {
                        }
                    }

                    if (opt != null) {
                        try {
                            boolean present = (Boolean) opt.getClass().getMethod("isPresent").invoke(opt);
                            if (present) {
                                queryOptions = opt.getClass().getMethod("get").invoke(opt);
                            }
                        } catch (Throwable ignored) {
                        }
                    }

                    // fallback to static query options
                    if (queryOptions == null) {
                        try {
                            queryOptions = ctxMgr.getClass().getMethod("getStaticQueryOptions").invoke(ctxMgr);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            // Step 4: get PermissionData (cached permission data)
            Object cached = user.getClass().getMethod("getCachedData").invoke(user);
            Object permData = null;
            if (queryOptions != null) {
                try {
                    permData = cached.getClass().getMethod("getPermissionData", queryOptions.getClass()).invoke(cached, queryOptions);
                } catch (Throwable t0) {
                    try {
                        Class<?> qoClz = Class.forName("net.luckperms.api.query.QueryOptions");
                        permData = cached.getClass().getMethod("getPermissionData", qoClz).invoke(cached, queryOptions);
                    } catch (Throwable ignored) {
                    }
                }
            }
            if (permData == null) {
                try {
                    permData = cached.getClass().getMethod("getPermissionData").invoke(cached);
                } catch (Throwable ignored) {
                }
            }

            if (permData == null) return false;

            // Step 5: check permission
            Object result = permData.getClass().getMethod("checkPermission", String.class).invoke(permData, node);
            Object b = result.getClass().getMethod("asBoolean").invoke(result);
            return (b instanceof Boolean) ? (Boolean) b : false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Subscribe to LuckPerms user-data recalculation and user-load events,
     * passing the affected user's UUID to the given consumer.
     *
     * @return true if a subscription was established, false otherwise
     */
    public static boolean registerRecalcListener(Consumer<UUID> onChange) {
        if (onChange == null) return false;
        try {
            Class<?> providerClz = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object lp = providerClz.getMethod("get").invoke(null);
            if (lp == null) return false;
            luckPermsSeen = true;

            Object eventBus = lp.getClass().getMethod("getEventBus").invoke(lp);
            if (eventBus == null) return false;

            Class<?> recalcEvt = null;
            Class<?> loadEvt = null;
            try {
                recalcEvt = Class.forName("net.luckperms.api.event.user.UserDataRecalculateEvent");
            } catch (Throwable ignored) {
            }
            try {
                loadEvt = Class.forName("net.luckperms.api.event.user.UserLoadEvent");
            } catch (Throwable ignored) {
            }
            if (recalcEvt == null && loadEvt == null) return false;

            Consumer<Object> consumer = evt -> {
                if (evt == null) return;
                try {
                    Object user = null;
                    try {
                        user = evt.getClass().getMethod("getUser").invoke(evt);
                    } catch (Throwable ignored) {
                    }
                    UUID uuid = null;
                    if (user != null) {
                        try {
                            Object u = user.getClass().getMethod("getUniqueId").invoke(user);
                            if (u instanceof UUID id) uuid = id;
                        } catch (Throwable ignored) {
                        }
                    }
                    if (uuid == null) {
                        try {
                            Object u = evt.getClass().getMethod("getUniqueId").invoke(evt);
                            if (u instanceof UUID id) uuid = id;
                        } catch (Throwable ignored) {
                        }
                    }
                    if (uuid != null) onChange.accept(uuid);
                } catch (Throwable ignored) {
                }
            };

            // EventBus.subscribe has two common shapes; find a matching overload
            Method sub2 = null;
            Method sub3 = null;
            for (Method m : eventBus.getClass().getMethods()) {
                if (!m.getName().equals("subscribe")) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length == 2 && params[0] == Class.class && Consumer.class.isAssignableFrom(params[1])) {
                    sub2 = m;
                } else if (params.length == 3 && params[1] == Class.class && Consumer.class.isAssignableFrom(params[2])) {
                    sub3 = m;
                }
            }
            if (sub2 == null && sub3 == null) return false;

            if (recalcEvt != null) {
                if (sub2 != null) sub2.invoke(eventBus, recalcEvt, consumer);
                else sub3.invoke(eventBus, lp, recalcEvt, consumer);
            }
            if (loadEvt != null) {
                if (sub2 != null) sub2.invoke(eventBus, loadEvt, consumer);
                else sub3.invoke(eventBus, lp, loadEvt, consumer);
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
