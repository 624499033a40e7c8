// Stand-in for Brigadier: com.mojang.brigadier.Message.
package com.mojang.brigadier;

/** A text shown to the user, e.g. in a command error. */
public interface Message {
    String getString();
}
