package com.elvitec.registry_dumper_3000.neoforge;

import com.elvitec.registry_dumper_3000.ExampleMod;

import net.neoforged.fml.common.Mod;

/**
 * The entry NeoForge constructs for this mod.
 */
@Mod(ExampleMod.MOD_ID)
public final class ExampleModNeoForge {
    /**
     * All shared setup runs in ExampleMod.init, once per construction.
     */
    public ExampleModNeoForge() {
        ExampleMod.init();
    }
}
