package com.dorsalin.advancedinteractions.api;

import com.dorsalin.advancedinteractions.hologram.HologramDef;

import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Tiny {placeholder} resolver for holograms.
 * <p>
 * <b>Bare placeholder</b>: If a token has no dot ({@code {points}}, {@code {name}},
 * etc.) it defaults to {@code data.} — so plain {@code {key}} reads from the
 * {@code data} namespace. Use {@code {player.name}}, {@code {world.name}}, etc.
 * for the namespaced forms; the bare words {@code player}, {@code server} and
 * {@code world} are aliases for their {@code .name} keys.
 * <p>
 * Tokens are written as {@code {namespace.key}} and optionally include args as
 * {@code {namespace.key:args}} or {@code {namespace.key[args]}} (the args are
 * provider-defined). Trailing {@code |filter} segments are applied to the
 * resolved value. Unknown namespaces/keys resolve to an empty string.
 */
public final class Placeholders {

    private Placeholders() {}

    /**
     * Remote placeholder resolver, consulted first when resolving on the client side.
     * Returns the resolved string, or NULL if it can't.
     */
    public interface RemoteResolver { String resolve(String namespace, String key, String args, PHContext ctx); }
    private static volatile RemoteResolver REMOTE = null;

    public static void setRemoteResolver(RemoteResolver resolver) { REMOTE = resolver; }

    /**
     * Runtime provider registry, keyed by normalized (lowercased + trimmed) namespace.
     */
    private static final java.util.Map<String, PlaceholderProvider> REGISTRY = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Context passed to providers. {@link #level()} and {@link #viewer()} may be null
     * when resolving in degraded states (unloaded level etc.).
     */
    public record PHContext(Level level, Player viewer, HologramDef holo) {}

    /**
     * A provider resolves a key (+ optional args) to a string. Implementations
     * should not throw — return "" or a safe fallback on error. Keys and values as
     * strings keeps things simple across vanilla mods and addons.
     */
    public interface PlaceholderProvider {
        String  resolve(String key, String args, PHContext ctx);
        /** Minimum refresh cadence in game ticks — decides how often this namespace re-evaluates. */
        default int minPeriodTicks() { return 20; }
        /**
         * Whether this key's value can be computed on the CLIENT display thread. Defaults to FALSE;
         * providers whose keys are cheap and safe to compute on the client override this.
         */
        default boolean isClientSide(String key) { return false; }
        /**
         * List of keys this namespace knows about. The value is a short description.
         * Default empty — pure-value providers that don't want to expose
         * discoverability are fine.
         */
        default java.util.Map<String, String> keys() { return java.util.Map.of(); }
    }

    /**
     * Per-key resolver used in conjunction with {@link #registerKey(String, String, String, KeyResolver)}
     * to add a single token under an existing namespace (most usefully {@code data.*}).
     */
    public interface KeyResolver {
        String resolve(String args, PHContext ctx);
    }

    // =====================================================================
    // Namespace registration (for external mods / future extensions)
    // =====================================================================

    /**
     * Register (or override) a provider under a namespace. The provider's keys are
     * exposed through {@link #describe(String)}. If the namespace already holds
     * per-key entries, the provider becomes their fallback instead of replacing them;
     * otherwise it replaces the earlier provider.
     */
    public static void register(String namespace, PlaceholderProvider provider) {
        if (namespace == null || namespace.isBlank() || provider == null) return;
        String ns = normalizeNamespace(namespace);
        PlaceholderProvider p = adaptProxy(provider);
        // Merge into the namespace's key dispatcher (not replace): per-key
        // resolvers stay registered and the provider resolves any key the
        // dispatcher doesn't own.
        REGISTRY.compute(ns, (k, existing) -> {
            if (existing instanceof KeyedProvider kp) { kp.fallback = p; return kp; }
            return p;
        });
    }

    /**
     * Register a provider that never replaces one already under the namespace:
     * a free namespace gets it, per-key entries without a fallback get it as
     * their fallback, and any other existing provider is kept.
     */
    public static void registerFallback(String namespace, PlaceholderProvider provider) {
        if (namespace == null || namespace.isBlank() || provider == null) return;
        String ns = normalizeNamespace(namespace);
        PlaceholderProvider p = adaptProxy(provider);
        REGISTRY.compute(ns, (k, existing) -> {
            if (existing == null) return p;
            if (existing instanceof KeyedProvider kp && kp.fallback == null) kp.fallback = p;
            return existing;
        });
    }

    /**
     * Register a single key under an existing (or new) namespace WITHOUT
     * replacing the rest of that namespace. Other keys fall back to whatever
     * was registered before for that namespace.
     */
    public static void registerKey(String namespace, String key, String description, KeyResolver resolver) {
        registerKey(namespace, key, description, false, resolver);
    }

    /** {@link #registerKey(String, String, String, KeyResolver)} with an explicit client-resolvability flag. */
    public static void registerKey(String namespace, String key, String description, boolean clientSide, KeyResolver resolver) {
        if (namespace == null || namespace.isBlank() || key == null || key.isBlank() || resolver == null) return;
        String ns = normalizeNamespace(namespace);
        REGISTRY.compute(ns, (k, existing) -> {
            KeyedProvider kp = (existing instanceof KeyedProvider e) ? e
                    : new KeyedProvider(existing);
            kp.keys.put(key.toLowerCase(java.util.Locale.ROOT).trim(),
                    new KeyEntry(resolver, description == null ? "" : description, clientSide));
            return kp;
        });
    }

    /** Remove a provider. Tokens under the namespace become empty. */
    public static void unregister(String namespace) {
        if (namespace == null) return;
        REGISTRY.remove(normalizeNamespace(namespace));
    }

    private static String normalizeNamespace(String namespace) {
        String ns = namespace.toLowerCase(java.util.Locale.ROOT).trim();
        if (ns.equals("econ_backend")) ns = "econ";
        return ns;
    }

    /**
     * Providers backed by a {@code java.lang.reflect.Proxy} are wrapped so that resolution
     * is delegated directly and {@link PlaceholderProvider#minPeriodTicks()} falls back to 20
     * if the proxy throws. Any other provider is returned unchanged.
     */
    private static PlaceholderProvider adaptProxy(PlaceholderProvider p) {
        if (!java.lang.reflect.Proxy.isProxyClass(p.getClass())) return p;
        return new PlaceholderProvider() {
            @Override public String resolve(String key, String args, PHContext ctx) { return p.resolve(key, args, ctx); }
            @Override public int minPeriodTicks() {
                try { return p.minPeriodTicks(); } catch (RuntimeException e) { return 20; }
            }
        };
    }

    /** One keyed entry: the resolver plus its description and whether it computes on the client thread. */
    private record KeyEntry(KeyResolver resolver, String description, boolean clientSide) {}

    /**
     * Per-namespace dispatcher that layers per-key overrides over an optional
     * inner provider. Per-key entries take precedence; all other keys fall
     * through to {@link #fallback}.
     */
    private static final class KeyedProvider implements PlaceholderProvider {
        final java.util.Map<String, KeyEntry> keys = new java.util.concurrent.ConcurrentHashMap<>();
        volatile PlaceholderProvider fallback;
        KeyedProvider(PlaceholderProvider fallback) { this.fallback = fallback; }

        @Override
        public String resolve(String key, String args, PHContext ctx) {
            KeyEntry e = keys.get(key == null ? "" : key.toLowerCase(java.util.Locale.ROOT));
            if (e != null) return e.resolver().resolve(args, ctx);
            return fallback == null ? "" : fallback.resolve(key, args, ctx);
        }
        @Override public int minPeriodTicks() { return fallback == null ? 20 : fallback.minPeriodTicks(); }
        /** A key's own entry decides; otherwise the inner fallback's answer is used (false when absent). */
        @Override public boolean isClientSide(String key) {
            KeyEntry e = keys.get(key == null ? "" : key.toLowerCase(java.util.Locale.ROOT));
            if (e != null) return e.clientSide();
            return fallback != null && fallback.isClientSide(key);
        }
        @Override
        public java.util.Map<String, String> keys() {
            java.util.Map<String, String> out = new java.util.LinkedHashMap<>();
            if (fallback != null) out.putAll(fallback.keys());
            // merge over so our keys win on collision
            keys.forEach((k, e) -> out.put(k, e.description()));
            return out;
        }
    }

    /** Currently-registered namespaces (lowercased). */
    public static Set<String> namespaces() {
        return REGISTRY.keySet();
    }

    /** Get a registered provider for a namespace, or empty. */
    public static Optional<PlaceholderProvider> get(String namespace) {
        if (namespace == null) return Optional.empty();
        return Optional.ofNullable(REGISTRY.get(normalizeNamespace(namespace)));
    }

    /** Discoverability helper — returns the provider's {@link PlaceholderProvider#keys()}. */
    public static java.util.Map<String, String> describe(String namespace) {
        PlaceholderProvider p = get(namespace).orElse(null);
        if (p == null) return java.util.Map.of();
        try { return new java.util.TreeMap<>(p.keys()); }
        catch (RuntimeException e) { return java.util.Map.of(); }
    }

    /**
     * Whether a token (canonical {@code namespace.key} or {@code namespace.key:args}) can be computed on the CLIENT
     * display thread — i.e. its namespace's provider reports {@link PlaceholderProvider#isClientSide} true for the
     * key. Unknown namespace → false.
     */
    public static boolean isClientResolvable(String canonical) {
        Parts p = parseBase(canonical);
        if (p == null) return false;
        PlaceholderProvider provider = REGISTRY.get(normalizeNamespace(p.namespace()));
        if (provider == null) return false;
        try { return provider.isClientSide(p.key().toLowerCase(java.util.Locale.ROOT)); }
        catch (RuntimeException e) { return false; }
    }

    // =====================================================================
    // Value-binding helpers
    // =====================================================================
    //
    // Bindings are stored in HologramDef.meta with keys prefixed by "@bind.".

    public static final String META_BIND_PREFIX = "@bind.";

    /** Read a value from {@link HologramDef#meta}, or "" when absent. */
    public static String getMetaBinding(PHContext ctx, String bindKey) {
        if (ctx == null || ctx.holo() == null || ctx.holo().meta == null) return "";
        if (bindKey == null || bindKey.isBlank()) return "";
        String metaKey = META_BIND_PREFIX + bindKey.toLowerCase(java.util.Locale.ROOT).trim();
        String v = ctx.holo().meta.get(metaKey);
        return v == null ? "" : v;
    }

    /**
     * Structural read: returns the value bound to (namespace, key) via
     * {@code @bind.<namespace>.<key>}, falling back to {@code @bind.<namespace>}
     * so a provider can declare one value for its whole namespace
     * (and individual keys can override).
     */
    public static String getBindingFor(PHContext ctx, String namespace, String key) {
        if (namespace == null || namespace.isBlank()) return "";
        String ns = namespace.toLowerCase(java.util.Locale.ROOT).trim();
        String k = key == null ? "" : key.toLowerCase(java.util.Locale.ROOT).trim();
        if (!k.isEmpty()) {
            String v = getMetaBinding(ctx, ns + "." + k);
            if (v != null && !v.isEmpty()) return v;
        }
        return getMetaBinding(ctx, ns);
    }

    /** Write a value into {@link HologramDef#meta}. */
    public static void setMetaBinding(PHContext ctx, String bindKey, String value) {
        if (ctx == null || ctx.holo() == null || ctx.holo().meta == null) return;
        if (bindKey == null || bindKey.isBlank()) return;
        String metaKey = META_BIND_PREFIX + bindKey.toLowerCase(java.util.Locale.ROOT).trim();
        ctx.holo().meta.put(metaKey, value == null ? "" : value);
    }

    /** Clear a previously-set binding. No-op when the key was never set. */
    public static void removeMetaBinding(PHContext ctx, String bindKey) {
        if (ctx == null || ctx.holo() == null || ctx.holo().meta == null) return;
        if (bindKey == null || bindKey.isBlank()) return;
        String metaKey = META_BIND_PREFIX + bindKey.toLowerCase(java.util.Locale.ROOT).trim();
        ctx.holo().meta.remove(metaKey);
    }

    // =====================================================================
    // Resolution
    // =====================================================================

    /**
     * Apply all {placeholder} tokens in the input against the given context.
     * Safe to call with null/empty input.
     */
    public static String apply(String input, PHContext ctx) {
        if (input == null || input.isEmpty()) return "";

        Matcher m = TOKEN.matcher(input);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            String raw = m.group(1);
            String repl = resolveToken(raw, ctx);
            // Escape for appendReplacement so '$' and '\' inside values don't break
            repl = (repl == null) ? "" : Matcher.quoteReplacement(repl);
            m.appendReplacement(sb, repl);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Resolve a single token's CONTENT — the text after {@code {} and before
     * {@code }} — to its value, WITHOUT the surrounding braces. Accepts the same
     * shapes as {@link #apply}: a bare key ({@code {msh_kills}}), a namespaced
     * key ({@code {data.msh_kills}} / {@code {econ.bal:GBP}}), optionally with
     * trailing {@code |filters} ({@code {econ.balance|en-gb,abbrev}}). Contextual
     * aliases and bare placeholders are normalized exactly as {@link #apply} does.
     * Returns "" for null input.
     */
    public static String resolveToken(String raw, PHContext ctx) {
        if (raw == null) return "";
        // Filters are a POST-PROCESS pipeline, not part of the key identity.
        // Peel them off before resolving the base token.
        int bar = raw.indexOf('|');
        Parts p = parseBase(bar < 0 ? raw : raw.substring(0, bar));
        if (p == null) return "";
        String v = resolve(p.namespace, p.key, p.args, ctx);
        if (bar < 0) return v;
        java.util.List<String> filters = new java.util.ArrayList<>();
        java.util.Collections.addAll(filters, raw.substring(bar + 1).split("\\|"));
        return PlaceholderFilters.apply(v, filters);
    }

    /**
     * Reduce a raw placeholder token to its CANONICAL identity — the
     * filter-stripped {@code namespace.key:args} string. {@code "econ.bal|symbol"}
     * and {@code "econ.bal"} collapse to the same id, and a bare key
     * ({@code "msh_kills"}) becomes {@code "data.msh_kills"}. Returns "" when not
     * a valid token.
     */
    public static String canonicalize(String raw) {
        if (raw == null) return "";
        int bar = raw.indexOf('|');
        Parts p = parseBase(bar < 0 ? raw : raw.substring(0, bar));
        return p == null ? "" : p.canonical();
    }

    /**
     * Extract every {@code {token}} in a blob (action lines, text lines) and
     * return each one's {@link #canonicalize canonical id}.
     */
    public static java.util.Set<String> extractCanonicalTokens(String text) {
        java.util.Set<String> out = new java.util.HashSet<>();
        if (text == null || text.isEmpty()) return out;
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            String c = canonicalize(m.group(1));
            if (c != null && !c.isEmpty()) out.add(c);
        }
        return out;
    }

    /** A parsed placeholder reference: namespace + key + optional args. */
    public record Parts(String namespace, String key, String args) {
        public String canonical() {
            String base = (namespace == null ? "" : namespace) + "." + (key == null ? "" : key);
            return (args == null || args.isEmpty()) ? base : base + ":" + args;
        }
    }

    /**
     * Parse a raw token (already filter-stripped by the caller) into
     * namespace + key + args, applying the contextual aliases. Accepts BOTH the
     * {@code {namespace.key:args}} and the bracket form
     * {@code {namespace.key[args]}} — a {@code [..]} arg segment is normalized
     * to the same {@code :args} the rest of the engine understands, so a key
     * like {@code bal} with arg {@code "Sample M"} resolves identically
     * whichever brace style a page authored. Bare keys default to {@code data.}.
     *
     * @return {@code null} if the token is malformed (no valid namespace.key).
     */
    private static Parts parseBase(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;

        // Bracket style: namespace.key[args...]  →  peel the [..] to an arg
        // segment up front so the parsing below never sees the brackets.
        String bracketArgs = "";
        int lb = s.indexOf('[');
        if (lb >= 0) {
            int rb = s.lastIndexOf(']');
            if (rb > lb) {
                bracketArgs = s.substring(lb + 1, rb);
                s = s.substring(0, lb);
            }
        }

        // Arg grammar ':' is the canonical separator. A pre-filled ':arg' takes
        // priority; a bracket arg fills it only when no ':arg' was given.
        String args = "";
        int colon = s.indexOf(':');
        if (colon >= 0) {
            args = s.substring(colon + 1).trim();
            s = s.substring(0, colon).trim();
        }
        if ((args == null || args.isEmpty()) && bracketArgs != null && !bracketArgs.isEmpty()) {
            args = bracketArgs.trim();
        }

        String lower = s.toLowerCase(java.util.Locale.ROOT);
        // Contextual aliases. Namespaced forms ({player.name},
        // {server.online}, {world.tick}) are unaffected.
        if (lower.equals("player")) s = "player.name";
        if (lower.equals("server")) s = "server.name";
        if (lower.equals("world"))  s = "world.name";
        // Bare — no dot, single key — defaults to data.<key>. Plain {msh_kills}
        // reads from the data namespace; use {player.name} if you really
        // want the player-derived name.
        if (s.indexOf('.') < 0 && BARE_KEY.matcher(s).matches()) {
            return new Parts("data", s, args == null ? "" : args);
        }
        int dot = s.indexOf('.');
        if (dot <= 0 || dot >= s.length() - 1) return null;       // need namespace.key
        String ns = s.substring(0, dot).trim();
        String key = s.substring(dot + 1).trim();
        if (ns.isEmpty() || key.isEmpty()) return null;
        return new Parts(ns, key, args == null ? "" : args);
    }

    /** Namespace/key dispatch: remote resolver, meta-binding fallback, then registry. */
    private static String resolve(String namespace, String key, String args, PHContext ctx) {
        if (namespace == null || namespace.isBlank()) return "";
        String ns = normalizeNamespace(namespace);
        String normKey = key == null ? "" : key;
        String resolvedArgs = args == null ? "" : args;
        boolean clientSide = ctx != null && ctx.level() != null && ctx.level().f_46443_;
        // 1) On the client, ask the remote resolver first. Failures are swallowed
        //    so an unavailable remote never blanks a render line.
        try {
            if (clientSide && REMOTE != null) {
                String remote = REMOTE.resolve(ns, normKey, resolvedArgs, ctx);
                if (remote != null) return remote;
            }
        } catch (Throwable ignored) {}
        // 2) Explicit args win over metadata. empty args fall back to the
        //    hologram's bound value for this namespace/key (or namespace).
        if (resolvedArgs == null || resolvedArgs.isEmpty()) {
            if (ctx != null && ctx.holo() != null) {
                String bind = getBindingFor(ctx, ns, normKey);
                if (bind != null && !bind.isEmpty()) {
                    resolvedArgs = bind;
                }
            }
        }
        PlaceholderProvider provider = REGISTRY.get(ns);
        if (provider == null) return "";
        try {
            String v = provider.resolve(normKey, resolvedArgs, ctx);
            return v == null ? "" : v;
        } catch (Throwable ignored) {
            return "";
        }
    }

    // Regex pieces
    private static final Pattern TOKEN = Pattern.compile("\\{([^{}]+)}");
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9_\\-]+");
}
