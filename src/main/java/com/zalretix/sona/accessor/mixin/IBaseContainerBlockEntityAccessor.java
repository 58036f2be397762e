package com.zalretix.sona.accessor.mixin;

public interface IBaseContainerBlockEntityAccessor {

    /**
     * True when the container's lock key is set.
     */
    boolean isLocked();
}
