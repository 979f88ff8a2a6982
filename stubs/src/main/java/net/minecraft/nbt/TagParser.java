// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.TagParser: plain replacement of the members this mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Reads the SNBT text form: {@code {key:value,...}}, lists {@code [a,b]}, int arrays {@code [I;1,2]},
 * quoted ('..' or "..", backslash escapes) or bare strings, numbers with the suffixes b/f/d (none = int, or
 * double when it has a point or exponent), {@code true}/{@code false} as bytes. A bare word that is no number
 * is a string. Errors are CommandSyntaxExceptions whose message gives the position, as in the game.
 */
public final class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int cursor;

    private TagParser(String text) {
        this.text = text;
    }

    /** parseTag(text): the compound written in SNBT; trailing text after it is an error */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readCompound();
        p.skipWhitespace();
        if (p.cursor < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    /** a key or string that SNBT may write without quotes */
    static boolean isBareWord(String s) {
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!StringReader.isAllowedInUnquotedString(s.charAt(i))) return false;
        }
        return true;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (cursor >= text.length()) throw error("Expected value");
        char c = text.charAt(cursor);
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return new StringTag(readQuoted());
        String word = readBare();
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return new FloatTag(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (BYTE.matcher(s).matches()) return new ByteTag(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (INT.matcher(s).matches()) return new IntTag(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return new DoubleTag(Double.parseDouble(s.substring(0, s.length() - 1)));
            if (DOUBLE_NO_SUFFIX.matcher(s).matches()) return new DoubleTag(Double.parseDouble(s));
            if ("true".equalsIgnoreCase(s)) return new ByteTag((byte) 1);
            if ("false".equalsIgnoreCase(s)) return new ByteTag((byte) 0);
        } catch (NumberFormatException ignored) {
            // out of range for its type: kept as text, as the game does
        }
        return new StringTag(s);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (cursor < text.length() && text.charAt(cursor) != '}') {
            int start = cursor;
            String key = readKey();
            if (key.isEmpty()) {
                cursor = start;
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, readValue());
            if (!separator()) break;
            if (cursor >= text.length()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (cursor >= text.length()) throw error("Expected key");
        char c = text.charAt(cursor);
        return c == '"' || c == '\'' ? readQuoted() : readBare();
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        if (cursor + 2 < text.length() && text.charAt(cursor + 2) == ';' && text.charAt(cursor + 1) != '"'
                && text.charAt(cursor + 1) != '\'') {
            char kind = text.charAt(cursor + 1);
            if (kind != 'I') {
                cursor++;
                throw error("Invalid array type '" + kind + "'");
            }
            cursor += 3;
            List<Integer> ints = new ArrayList<>();
            skipWhitespace();
            while (cursor < text.length() && text.charAt(cursor) != ']') {
                int start = cursor;
                Tag t = readValue();
                if (!(t instanceof IntTag it)) {
                    cursor = start;
                    throw error("Can't insert " + t.getClass().getSimpleName() + " into IntArrayTag");
                }
                ints.add(it.value);
                if (!separator()) break;
                if (cursor >= text.length()) throw error("Expected value");
            }
            expect(']');
            return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
        }
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        while (cursor < text.length() && text.charAt(cursor) != ']') {
            int start = cursor;
            Tag t = readValue();
            if (!list.isEmpty() && list.elementType() != t.typeId()) {
                cursor = start;
                throw error("Can't insert " + t.getClass().getSimpleName() + " into list of "
                        + list.get(0).getClass().getSimpleName());
            }
            list.add(t);
            if (!separator()) break;
            if (cursor >= text.length()) throw error("Expected value");
        }
        expect(']');
        return list;
    }

    /** skips a ',' between elements (with whitespace around it); false if there is none */
    private boolean separator() {
        skipWhitespace();
        if (cursor < text.length() && text.charAt(cursor) == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private String readBare() {
        int start = cursor;
        while (cursor < text.length() && StringReader.isAllowedInUnquotedString(text.charAt(cursor))) cursor++;
        return text.substring(start, cursor);
    }

    /** a quoted string, read by brigadier's reader */
    private String readQuoted() throws CommandSyntaxException {
        StringReader reader = reader();
        String s = reader.readString();
        cursor = reader.getCursor();
        return s;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (cursor >= text.length() || text.charAt(cursor) != c) throw error("Expected '" + c + "'");
        cursor++;
    }

    private void skipWhitespace() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) cursor++;
    }

    /** the error at the cursor, as brigadier gives it: "msg at position N: <up to 10 chars before><--[HERE]" */
    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader());
    }

    /** a brigadier reader over the text, at the cursor */
    private StringReader reader() {
        StringReader reader = new StringReader(text);
        reader.setCursor(cursor);
        return reader;
    }
}
