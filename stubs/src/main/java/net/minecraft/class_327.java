// Stand-in for Minecraft 1.21.1: client/font/TextRenderer (class_327).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Measures text by a plain rule: every character is 6 pixels wide. */
public class class_327 {

    private static final int CHAR_WIDTH = 6;

    public int getWidth(String text) {
        // Every code point counts 6 pixels here; Minecraft's TextRenderer adds each glyph's own
        // advance from the font.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** getWidth */
    public int method_27525(class_5348 text) {
        return getWidth(text.getString());
    }

    /** wrapLines: words go onto a line while they fit in width; a word wider than a line is cut. Line breaks are kept. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        int perLine = Math.max(1, width / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() <= perLine) {
                    line.append(' ').append(word);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line(line.toString()));
                    line.setLength(0);
                }
                while (word.length() > perLine) {
                    lines.add(line(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                line.append(word);
            }
            lines.add(line(line.toString()));
        }
        return lines;
    }

    private static class_5481 line(String text) {
        return () -> text;
    }
}
