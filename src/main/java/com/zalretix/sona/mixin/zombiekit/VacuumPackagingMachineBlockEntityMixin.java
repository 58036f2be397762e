/*
 * Wraps the whole packageFood method so that it runs inside RotTransactions.runPackaging, with
 * this block entity passed as a Container and the arguments 0 and 1.
 */
package com.zalretix.sona.mixin.zombiekit;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.zalretix.sona.manager.RotTransactions;

import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com.zalretix.zombiekit.block.entity.VacuumPackagingMachineBlockEntity", remap = false)
public abstract class VacuumPackagingMachineBlockEntityMixin {

    /**
     * With require = 0, a target that lacks this method is skipped instead of failing.
     */
    @WrapMethod(method = "packageFood()V", remap = false, require = 0)
    private void sona$observePackaging(Operation<Void> original) {
        RotTransactions.runPackaging((Container) this, 0, 1, () -> original.call());
    }
}
