// Stand-in for Minecraft's net.minecraft.network.chat.FilterMask: which characters of a message the text filter
// hid.
package net.minecraft.network.chat;

import java.util.BitSet;

public final class FilterMask {
    public static final FilterMask PASS_THROUGH = new FilterMask(new BitSet());

    private final BitSet mask;

    public FilterMask(BitSet mask) {
        this.mask = (BitSet) mask.clone();
    }

    /** The text with every hidden character replaced by '#'. */
    public String apply(String text) {
        char[] chars = text.toCharArray();
        for (int i = mask.nextSetBit(0); i >= 0 && i < chars.length; i = mask.nextSetBit(i + 1)) {
            chars[i] = '#';
        }
        return new String(chars);
    }
}
