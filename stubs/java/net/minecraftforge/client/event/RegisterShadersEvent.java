// Stand-in for Forge's net.minecraftforge.client.event.RegisterShadersEvent: posted on the mod bus while the client
// loads its shaders; a registered shader is handed to its callback at once. Made with no arguments, it reads
// resources from assets/<namespace>/<path> on the class path.
package net.minecraftforge.client.event;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceProvider resourceProvider;

    public RegisterShadersEvent() {
        this(location -> {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            InputStream in = RegisterShadersEvent.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException(path);
            }
            return in;
        });
    }

    public RegisterShadersEvent(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        onLoaded.accept(shader);
    }
}
