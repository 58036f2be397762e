/*
 * Adds the lock check to vanilla container block entities by reading their shadowed LockCode
 * field.
 */
package com.zalretix.sona.mixin;

import com.zalretix.sona.accessor.mixin.IBaseContainerBlockEntityAccessor;

import net.minecraft.world.LockCode;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(BaseContainerBlockEntity.class)
public abstract class BaseContainerBlockEntityMixin implements IBaseContainerBlockEntityAccessor {

    @Shadow
    private LockCode f_58621_;

    @Override
    public boolean isLocked() {
        // This is a reference comparison: any LockCode other than the f_19102_ instance counts as
        // locked, even one with equal contents.
        return this.f_58621_ != LockCode.f_19102_;
    }
}
