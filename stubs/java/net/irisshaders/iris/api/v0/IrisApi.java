// Stand-in for Oculus's (Iris's) net.irisshaders.iris.api.v0.IrisApi: whether a shader pack is in use.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private final IrisApiConfig config = new IrisApiConfig();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return config.areShadersEnabled();
    }

    public IrisApiConfig getConfig() {
        return config;
    }
}
