// Stand-in for Minecraft 1.21.1: advancement/AdvancementEntry (class_8779).
package net.minecraft;

import com.google.gson.JsonObject;

/** An advancement with its id, kept as JSON. */
public record class_8779(class_2960 id, JsonObject json) {
}
