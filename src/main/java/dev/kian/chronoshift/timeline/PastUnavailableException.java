package dev.kian.chronoshift.timeline;

/**
 * Die Vergangenheit eines Zeitpunkts laesst sich nicht bauen; der Grund waehlt die Meldung an den
 * Spieler.
 */
public final class PastUnavailableException extends Exception {

    /**
     * Each reason carries its own translation key, so a new reason needs a key as well.
     */
    public enum Reason {
        /** More changed positions than maxUndoEntries allows. */
        TOO_LARGE("message.chronoshift.travel_past_too_large"),
        /** A segment of the journal can't be read. */
        DAMAGED("message.chronoshift.travel_past_damaged");

        private final String translationKey;

        Reason(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    private final Reason reason;

    /**
     * The message is for the log. The player sees the text behind translationKey.
     */
    public PastUnavailableException(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public Reason reason() {
        return reason;
    }

    /** The message for the player. */
    public String translationKey() {
        return reason.translationKey;
    }
}
