// Stand-in for the maker's core library (authcore) Pages: working replacement written from its callers.
package com.rezero.authcore.talk;

import java.util.ArrayList;
import java.util.List;

/** Splits a line into pages of at most 110 characters, never inside a *...* or _..._ pair. */
public final class Pages {
    private static final int MAX = 110;

    private Pages() {}

    public static List<String> split(String text) {
        if (text.length() <= MAX) return List.of(text);
        List<String> pages = new ArrayList<>();
        String rest = text.strip();
        while (rest.length() > MAX) {
            int cut = -1, space = -1;
            // the last space within the limit with no pair left open before it
            for (int i = MAX; i > 0 && cut < 0; i--) {
                if (rest.charAt(i) != ' ') continue;
                if (space < 0) space = i;
                if (balanced(rest, i)) cut = i;
            }
            if (cut < 0) cut = space > 0 ? space : MAX; // a pair or a word longer than a page
            pages.add(rest.substring(0, cut).strip());
            rest = rest.substring(cut).strip();
        }
        if (!rest.isEmpty()) pages.add(rest);
        return pages;
    }

    /** The text without its *...* and _..._ markup. */
    public static String plain(String text) {
        return text.replaceAll("\\*([^*]+)\\*", "$1").replaceAll("_([^_]+)_", "$1");
    }

    private static boolean balanced(String s, int end) {
        int stars = 0, unders = 0;
        for (int i = 0; i < end; i++) {
            if (s.charAt(i) == '*') stars++;
            else if (s.charAt(i) == '_') unders++;
        }
        return stars % 2 == 0 && unders % 2 == 0;
    }
}
