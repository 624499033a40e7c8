// Stand-in for Minecraft 1.21.1: util/StringHelper (class_3544).
package net.minecraft;

/** String helpers. */
public final class class_3544 {

    private class_3544() {
    }

    /** stripInvalidChars: drops the section sign, control characters and DEL */
    public static String method_57180(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c != '\u00a7' && c >= ' ' && c != '\u007f') sb.append(c);
        }
        return sb.toString();
    }
}
