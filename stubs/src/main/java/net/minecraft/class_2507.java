// Stand-in for Minecraft 1.21.1: nbt/NbtIo (class_2507).
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Reads and writes NBT in the binary format; files are gzip-compressed. */
public final class class_2507 {

    private class_2507() {
    }

    /** readCompressed(path, tracker) */
    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, tracker);
        }
    }

    public static class_2487 readCompressed(InputStream stream, class_2505 tracker) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return method_10625(in, tracker);
        }
    }

    /** writeCompressed(nbt, path) */
    public static void method_30614(class_2487 nbt, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(nbt, out);
        }
    }

    public static void writeCompressed(class_2487 nbt, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            method_10628(nbt, out);
        }
    }

    /** readCompound(input, tracker): a root compound with its (ignored) name */
    public static class_2487 method_10625(DataInput in, class_2505 tracker) throws IOException {
        byte type = in.readByte();
        if (type != class_2520.COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return class_2487.read(in, tracker, 0);
    }

    /** writeCompound(nbt, output): a root compound with an empty name */
    public static void method_10628(class_2487 nbt, DataOutput out) throws IOException {
        out.writeByte(class_2520.COMPOUND);
        out.writeUTF("");
        nbt.write(out);
    }
}
