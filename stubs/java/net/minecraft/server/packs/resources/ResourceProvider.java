// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceProvider: opens a resource by its id.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /** The resource's bytes; FileNotFoundException when there is none. */
    InputStream open(ResourceLocation location) throws IOException;
}
