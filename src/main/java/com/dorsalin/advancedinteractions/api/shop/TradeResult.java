/*
 * Reports a trade's success flag and message; both factories turn a null message into an empty
 * string.
 */
package com.dorsalin.advancedinteractions.api.shop;

public record TradeResult(boolean success, String message) {
    public static TradeResult ok(String message) {
        return new TradeResult(true, message == null ? "" : message);
    }

    public static TradeResult fail(String message) {
        return new TradeResult(false, message == null ? "" : message);
    }
}
