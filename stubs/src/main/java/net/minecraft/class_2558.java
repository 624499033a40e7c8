// Stand-in for Minecraft 1.21.1: text/ClickEvent (class_2558).
package net.minecraft;

/** What clicking a text does. */
public class class_2558 {

    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public class_2559 getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    /**
     * No equals or hashCode here, unlike the game's class, so two events compare by identity.
     */
    @Override
    public String toString() {
        return "ClickEvent{action=" + action + ", value='" + value + "'}";
    }

    /** Action */
    public enum class_2559 {
        /** OPEN_URL */
        field_11749,
        /** RUN_COMMAND */
        field_11750,
        /** SUGGEST_COMMAND */
        field_11745,
        /** COPY_TO_CLIPBOARD */
        field_21462
    }
}
