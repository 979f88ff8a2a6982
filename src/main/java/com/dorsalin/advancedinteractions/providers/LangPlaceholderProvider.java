package com.dorsalin.advancedinteractions.providers;

import com.dorsalin.advancedinteractions.api.Placeholders;

import java.util.Map;

import net.minecraft.locale.Language;

/**
 * Translation lookup for the viewer's client language: {@code {lang.<key>}} resolves as a
 * language-file key (e.g. {@code {lang.menu.main.title}}), {@code args} fill {@code %s}
 * placeholders ({@code {lang.greet:Steve}} with {@code "greet": "Hello, %s!"}). A key with
 * no translation in that language renders as the key itself.
 * Client-only: the language lives on the viewer, so resolution happens on their machine.
 */
public final class LangPlaceholderProvider implements Placeholders.PlaceholderProvider {

    @Override
    public boolean isClientSide(String key) { return true; }

    @Override
    public Map<String, String> keys() {
        return Map.of("<translation.key>",
                "Text from a lang file in the viewer's language; {lang.key:a,b} fills %s placeholders. "
                        + "Missing keys show the key itself.");
    }

    @Override
    public String resolve(String key, String args, Placeholders.PHContext ctx) {
        if (key == null || key.isBlank()) return "";
        String pattern = net.minecraft.locale.Language.m_128107_().m_6834_(key);
        if (args == null || args.isBlank()) return pattern;
        try {
            return String.format(pattern, (Object[]) args.split(","));
        } catch (RuntimeException e) {
            return pattern; // a %s/pattern mismatch degrades to the raw string, not a crash
        }
    }
}
