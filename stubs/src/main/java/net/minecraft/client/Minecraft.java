// Stand-in for Minecraft's game client (not rebuilt here): only the asset resources the mod reads.
package net.minecraft.client;

import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private final ResourceManager resourceManager;

    public Minecraft(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
