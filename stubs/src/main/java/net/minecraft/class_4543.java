// Stand-in for Minecraft 1.21.1: world/biome/source/BiomeAccess (class_4543).
package net.minecraft;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Biome lookup; only the seed hashing is needed here. */
public final class class_4543 {

    private class_4543() {
    }

    /** hashSeed: the first 8 bytes (little-endian) of SHA-256 over the seed's little-endian bytes. */
    public static long method_27984(long seed) {
        try {
            byte[] in = new byte[8];
            for (int i = 0; i < 8; i++) in[i] = (byte) (seed >>> (8 * i));
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(in);
            long result = 0;
            for (int i = 7; i >= 0; i--) result = (result << 8) | (hash[i] & 0xFF);
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
