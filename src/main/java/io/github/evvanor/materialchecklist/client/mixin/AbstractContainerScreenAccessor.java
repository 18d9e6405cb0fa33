package io.github.evvanor.materialchecklist.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the protected {@code leftPos} / {@code topPos} / {@code imageWidth} of a container screen. */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    /**
     * The mod-prefixed names keep these accessors from colliding with methods other mixins add to
     * the same screen class.
     */
    @Accessor("leftPos")
    int materialchecklist$leftPos();

    @Accessor("topPos")
    int materialchecklist$topPos();

    @Accessor("imageWidth")
    int materialchecklist$imageWidth();
}
