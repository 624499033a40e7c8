// Stand-in for Fabric API: screenhandler/v1/ExtendedScreenHandlerFactory.
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.class_3222;
import net.minecraft.class_3908;

/** A screen factory that sends opening data to the client, encoded by the type's codec. */
public interface ExtendedScreenHandlerFactory<D> extends class_3908 {

    D getScreenOpeningData(class_3222 player);
}
