// Stand-in for Minecraft's net.minecraft.server.network.FilteredText: a text and the mask the text filter gave it.
package net.minecraft.server.network;

import net.minecraft.network.chat.FilterMask;

public record FilteredText(String raw, FilterMask mask) {
    public static FilteredText passThrough(String text) {
        return new FilteredText(text, FilterMask.PASS_THROUGH);
    }

    public FilterMask f_243010_() {
        return mask;
    }
}
