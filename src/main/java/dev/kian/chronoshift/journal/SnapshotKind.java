package dev.kian.chronoshift.journal;

/**
 * Warum ein Zeitpunkt markiert wurde: regelmaessig oder beim Tod.
 */
public enum SnapshotKind {
	INTERVAL,
	DEATH;

	public boolean isDeath() {
		return this == DEATH;
	}

	/** Eine unbekannte Zahl wird wie ein gewoehnlicher Zeitpunkt gelesen. */
	public static SnapshotKind byOrdinal(int ordinal) {
		SnapshotKind[] values = values();
		// Negative or too-large ordinals, for example from a newer format, fall back to INTERVAL
		// instead of throwing.
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : INTERVAL;
	}
}
