package com.dorsalin.advancedinteractions.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Placeholder registration by message, the twin of {@link Economy#handle}.
 * <p>
 * The payload of a {@code register_placeholder} message is a {@code Map} with
 * {@code resolve}, a {@code BiFunction<String,String,String>} of (key, args),
 * plus optional {@code namespace} (String, default the sender's mod id) and
 * {@code keys} (Map of key to description, for discovery). Anything else is
 * ignored with a warning.
 */
public final class PlaceholderIMC {
    private PlaceholderIMC() {}

    private static final Logger LOG = LoggerFactory.getLogger("AdvancedInteractions");

    /** Registers the provider described by {@code payload}; never throws. */
    @SuppressWarnings("unchecked")
    public static void handle(String sender, Object payload) {
        try {
            if (payload instanceof Map<?, ?> m && m.get("resolve") instanceof BiFunction<?, ?, ?> bf) {
                final BiFunction<String, String, String> resolve = (BiFunction<String, String, String>) bf;
                String ns = m.get("namespace") instanceof String s && !s.isBlank() ? s : sender;
                if (ns != null && !ns.isBlank()) {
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
            LOG.warn("{} sent register_placeholder without a resolve function; ignored.", sender);
        } catch (Throwable t) {
            LOG.warn("Bad register_placeholder message from {}: {}", sender, t.toString());
        }
    }
}
