/*
 * Checks ConditionEval.test against two placeholders registered once for the class. It covers
 * operator precedence, numeric and text comparisons, negation, and unknown terms.
 */
package com.dorsalin.advancedinteractions.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsalin.advancedinteractions.api.Placeholders;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The condition rules a widget's visibility rests on, over a placeholder another mod registers. */
class ConditionEvalTest {

    @BeforeAll
    static void registerPlaceholder() {
        // Returns "1,500%", so a numeric compare passes only if the comma and percent sign are
        // dropped, leaving 1500.
        Placeholders.registerKey("cond", "score", "a fixed score", (args, ctx) -> "1,500%");
        Placeholders.registerKey("cond", "name", "a fixed name", (args, ctx) -> "Steve");
    }

    private static boolean test(String expr) {
        return ConditionEval.test(expr, null, null, null);
    }

    @Test
    void andBindsTighterThanOr() {
        assertTrue(test("false && true || true"));
        // This only holds if && binds tighter: true || (false && false) is true, whereas (true ||
        // false) && false would be false.
        assertTrue(test("true || false && false"));
    }

    @Test
    void numericComparesResolveThePlaceholderAndIgnorePercentAndCommas() {
        assertTrue(test("gt({cond.score},999)"));
        // 1500 is not below 1500, and the key is accepted without braces as well.
        assertFalse(test("lt(cond.score,1500)"));
        assertFalse(test("gt(cond.name,5)"));
    }

    @Test
    void negationEqualityAndUnknownTerms() {
        assertTrue(test("!eq(cond.name,alex) && eq(cond.name,steve) && starts(cond.name,st)"));
        assertFalse(test("nosuchthing"));
        assertFalse(test("nosuchfn(1)"));
    }
}
