// Stand-in for Minecraft's game server (not rebuilt here): only the data resources and registries the mod reads.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;

public class MinecraftServer {
    private final ResourceManager resourceManager;
    private final RegistryAccess registryAccess;

    public MinecraftServer(ResourceManager resourceManager, RegistryAccess registryAccess) {
        this.resourceManager = resourceManager;
        this.registryAccess = registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
