package com.zalretix.sona.compat;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraftforge.fml.ModList;

public final class ShaderCompatUtil {

    private ShaderCompatUtil() {
    }

    /**
     * Whether Oculus is loaded and has a shader pack in use; false without Oculus.
     */
    public static boolean isShaderActive() {
        if (!ModList.get().isLoaded("oculus")) {
            return false;
        }
        return IrisApi.getInstance().isShaderPackInUse();
    }
}
