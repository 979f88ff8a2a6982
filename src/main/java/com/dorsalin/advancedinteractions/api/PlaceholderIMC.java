package com.dorsalin.advancedinteractions.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Placeholder registration by message, the twin of {@link Economy#handle}.
 * <p>
 * The payload of a {@link #METHOD_REGISTER} message is either
 * <ul>
 * <li>a {@link Placeholders.PlaceholderProvider}, registered under the
 *     sender's mod id, or</li>
 * <li>a {@code Map} with {@code resolve}, a {@code BiFunction<String,String,String>}
 *     of (key, args) or a {@code Function<String,String>} of key, plus optional
 *     {@code namespace} (String, default the sender's mod id) and {@code keys}
 *     (Map of key to description, for discovery).</li>
 * </ul>
 * Anything else is ignored with a warning.
 */
public final class PlaceholderIMC {
    private PlaceholderIMC() {}

    /** Message method id. */
    public static final String METHOD_REGISTER = "register_placeholder";
    private static final Logger LOG = LoggerFactory.getLogger("AdvancedInteractions");

    /** Registers the provider described by {@code payload}; never throws. */
    @SuppressWarnings("unchecked")
    public static void handle(String sender, Object payload) {
        try {
            if (payload instanceof Placeholders.PlaceholderProvider p && sender != null && !sender.isBlank()) {
                Placeholders.register(sender, p);
                LOG.info("Placeholder namespace '{}' provided by {}", sender, sender);
                return;
            }
            if (payload instanceof Map<?, ?> m) {
                Object r = m.get("resolve");
                final BiFunction<String, String, String> resolve;
                if (r instanceof BiFunction<?, ?, ?> bf) resolve = (BiFunction<String, String, String>) bf;
                else if (r instanceof Function<?, ?> f) resolve = (key, args) -> ((Function<String, String>) f).apply(key);
                else resolve = null;
                String ns = m.get("namespace") instanceof String s && !s.isBlank() ? s : sender;
                if (resolve != null && ns != null && !ns.isBlank()) {
                    Map<String, String> keys = new LinkedHashMap<>();
                    if (m.get("keys") instanceof Map<?, ?> km) km.forEach((k, d) -> keys.put(String.valueOf(k), String.valueOf(d)));
                    Placeholders.register(ns, new Placeholders.PlaceholderProvider() {
                        @Override public String resolve(String key, String args, Placeholders.PHContext ctx) {
                            return resolve.apply(key, args);
                        }
                        @Override public Map<String, String> keys() { return keys; }
                    });
                    LOG.info("Placeholder namespace '{}' provided by {}", ns, sender);
                    return;
                }
            }
            LOG.warn("{} sent {} without a provider or resolve function; ignored.", sender, METHOD_REGISTER);
        } catch (Throwable t) {
            LOG.warn("Bad {} message from {}: {}", METHOD_REGISTER, sender, t.toString());
        }
    }
}
