package com.dorsalin.advancedinteractions.api.datasource;

import java.util.Map;

public interface DataSource {
    /** Resolves a value for the given id and key in the given link context. */
    String get(String id, String key, LinkContext ctx);

    /** Whether this source can resolve values in the given context. True by default. */
    default boolean available(LinkContext ctx) {
        return true;
    }

    /** Documented sub-keys: key -> short description. */
    default Map<String, String> keys() {
        return Map.of();
    }
}
