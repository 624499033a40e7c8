// Stand-in for Minecraft 1.21.1: util/Language (the en_us translations from assets/<ns>/lang on the class path).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Translation keys to en_us texts, read once from the lang files of minecraft and every mod on the class path. */
public final class StandInLanguage {

    private static volatile Map<String, String> translations;

    private StandInLanguage() {
    }

    private static Map<String, String> translations() {
        Map<String, String> map = translations;
        if (map == null) {
            synchronized (StandInLanguage.class) {
                if (translations == null) translations = load();
                map = translations;
            }
        }
        return map;
    }

    private static Map<String, String> load() {
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        for (JsonElement mod : StandInData.readAll("fabric.mod.json")) {
            namespaces.add(mod.getAsJsonObject().get("id").getAsString());
        }
        Map<String, String> map = new HashMap<>();
        for (String ns : namespaces) {
            for (JsonElement file : StandInData.readAll("assets/" + ns + "/lang/en_us.json")) {
                JsonObject json = file.getAsJsonObject();
                json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
            }
        }
        return map;
    }

    /** The translation of key with %s / %n$s filled from args; the key itself when unknown. */
    public static String format(String key, Object[] args) {
        String pattern = translations().get(key);
        if (pattern == null) return key;
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                sb.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                sb.append('%');
                i++;
            } else if (d == 's') {
                sb.append(arg(args, next++));
                i++;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                    sb.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else {
                    // A % followed by a letter other than s is kept as written here, while the
                    // game rejects it as an unsupported format.
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    private static String arg(Object[] args, int index) {
        // An argument index out of range gives an empty string here, while the game's translatable
        // text treats such a pattern as an error and shows the raw translation.
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof class_5348 text ? text.getString() : String.valueOf(arg);
    }
}
