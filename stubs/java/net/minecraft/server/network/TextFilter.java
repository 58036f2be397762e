// Stand-in for Minecraft's net.minecraft.server.network.TextFilter: the server's chat filter. DUMMY hides nothing;
// blocking(words) hides every occurrence of the words, case-insensitively.
package net.minecraft.server.network;

import java.util.BitSet;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.FilterMask;

/**
 * Only processStreamMessage is kept; Minecraft's interface also has join, leave and
 * processMessageBundle, and has no blocking factory.
 */
@FunctionalInterface
public interface TextFilter {
    TextFilter DUMMY = text -> CompletableFuture.completedFuture(FilteredText.passThrough(text));

    CompletableFuture<FilteredText> processStreamMessage(String text);

    static TextFilter blocking(String... words) {
        return text -> {
            String lower = text.toLowerCase(Locale.ROOT);
            BitSet hidden = new BitSet();
            for (String word : words) {
                String needle = word.toLowerCase(Locale.ROOT);
                for (int at = lower.indexOf(needle); at >= 0 && !needle.isEmpty(); at = lower.indexOf(needle, at + 1)) {
                    hidden.set(at, at + needle.length());
                }
            }
            return CompletableFuture.completedFuture(new FilteredText(text, new FilterMask(hidden)));
        };
    }
}
