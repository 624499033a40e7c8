// Stand-in for Fabric Loader: names the stand-in's Mixin service to Mixin's service lookup.
package net.fabricmc.loader.impl;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandInMixinBootstrap implements IMixinServiceBootstrap {

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
