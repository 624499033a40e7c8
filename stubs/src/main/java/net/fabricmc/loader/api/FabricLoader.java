// Stand-in for Fabric Loader: net.fabricmc.loader.api.FabricLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import net.fabricmc.loader.impl.StandInLoader;

public interface FabricLoader {

    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    /** config/ under the run folder. */
    Path getConfigDir();
}
