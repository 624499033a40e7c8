/*
 * Holds a journal's table of contents: one list of segment entries, one list of snapshot entries,
 * and counters for the next segment index and snapshot id. After reading, sanitize replaces null
 * lists and null snapshot fields with defaults and raises the snapshot id counter to at least 1.
 * Call it before the totals or copy run, because they loop over both lists. The totals methods
 * only add up fields of the entries. copy builds new lists and new entry objects, so changing a
 * copied entry leaves the original untouched.
 */
package dev.kian.chronoshift.journal;

import java.util.ArrayList;
import java.util.List;

/**
 * Das Inhaltsverzeichnis eines Journals -- welche Teilstuecke es gibt und welche benannten Zeitpunkte.
 */
public final class JournalIndex {

    /**
     * A freshly built index starts at this value. copy keeps whatever value the source holds and
     * does not reset it.
     */
    public static final int FORMAT_VERSION = 1;

    public int formatVersion = FORMAT_VERSION;
    /** Laufende Nummer fuer das naechste Teilstueck. */
    public int nextSegmentIndex;
    /** Laufende Id fuer Zeitpunkte. */
    public int nextSnapshotId = 1;

    public List<SegmentInfo> segments = new ArrayList<>();
    public List<SnapshotInfo> snapshots = new ArrayList<>();

    /** Ergaenzt fehlende Listen und Werte nach dem Einlesen. */
    public void sanitize() {
        // Replaced with empty lists so that totalBytes, the other totals and copy can loop without
        // a null check.
        if (this.segments == null) {
            this.segments = new ArrayList<>();
        }
        if (this.snapshots == null) {
            this.snapshots = new ArrayList<>();
        }
        // Any value below 1, for example 0 or -5, becomes 1, which is the same start value the
        // field initializer gives.
        if (this.nextSnapshotId < 1) {
            this.nextSnapshotId = 1;
        }
        // Fehlende Werte auf die Vorgaben setzen, bevor das Journal sie liest.
        for (SnapshotInfo snapshot : this.snapshots) {
            // Only null fields are replaced here. An empty label or type key that was read in
            // stays as it is.
            if (snapshot.kind == null) {
                snapshot.kind = SnapshotKind.INTERVAL;
            }
            if (snapshot.label == null) {
                snapshot.label = "";
            }
            if (snapshot.entityTypeKey == null) {
                snapshot.entityTypeKey = "";
            }
        }
    }

    /**
     * Adds the segment file sizes and the entity bytes of the snapshots into a long. For example,
     * segments of 1000 and 2000 bytes plus one snapshot with 500 entity bytes give 3500. Empty
     * lists give 0.
     */
    public long totalBytes() {
        long sum = 0L;
        for (SegmentInfo segment : this.segments) {
            sum += segment.byteSize;
        }
        for (SnapshotInfo snapshot : this.snapshots) {
            // Die Entitaetsdaten der Zeitpunkte zaehlen zum Speicherbedarf dazu.
            sum += snapshot.entityBytes;
        }
        return sum;
    }

    /**
     * Sums entityCount over all snapshots, giving 0 when there are none.
     */
    public int totalEntitiesOnDisk() {
        int sum = 0;
        for (SnapshotInfo snapshot : this.snapshots) {
            sum += snapshot.entityCount;
        }
        return sum;
    }

    /**
     * The int counts are added into a long, so the total is not bounded by the int range of a
     * single segment.
     */
    public long totalRecordsOnDisk() {
        long sum = 0L;
        for (SegmentInfo segment : this.segments) {
            sum += segment.recordCount;
        }
        return sum;
    }

    /** Tiefe Kopie des Inhaltsverzeichnisses. */
    public JournalIndex copy() {
        // Strings and enum values are shared with the source. Every list and every entry object is
        // new.
        JournalIndex copy = new JournalIndex();
        copy.formatVersion = this.formatVersion;
        copy.nextSegmentIndex = this.nextSegmentIndex;
        copy.nextSnapshotId = this.nextSnapshotId;
        copy.segments = new ArrayList<>(this.segments.size());
        for (SegmentInfo segment : this.segments) {
            copy.segments.add(new SegmentInfo(segment.index, segment.firstTick, segment.lastTick, segment.recordCount, segment.byteSize));
        }
        copy.snapshots = new ArrayList<>(this.snapshots.size());
        for (SnapshotInfo snapshot : this.snapshots) {
            // The constructor covers only five fields, so the other five are copied one by one
            // below.
            SnapshotInfo copied = new SnapshotInfo(snapshot.id, snapshot.worldTick, snapshot.timeOfDay, snapshot.realTimeMillis, snapshot.segmentIndex);
            copied.entityCount = snapshot.entityCount;
            copied.entityBytes = snapshot.entityBytes;
            copied.kind = snapshot.kind;
            copied.label = snapshot.label;
            copied.entityTypeKey = snapshot.entityTypeKey;
            copy.snapshots.add(copied);
        }
        return copy;
    }

    /** Eine Datei der Aenderungsaufzeichnung. */
    public static final class SegmentInfo {
        public int index;
        public long firstTick;
        public long lastTick;
        public int recordCount;
        public long byteSize;

        public SegmentInfo() {
        }

        public SegmentInfo(int index, long firstTick, long lastTick, int recordCount, long byteSize) {
            this.index = index;
            this.firstTick = firstTick;
            this.lastTick = lastTick;
            this.recordCount = recordCount;
            this.byteSize = byteSize;
        }
    }

    /** Ein benannter Zeitpunkt. */
    public static final class SnapshotInfo {
        public int id;
        /** Spielzeit beim Setzen. */
        public long worldTick;
        /** Tageszeit beim Setzen. */
        public long timeOfDay;
        /** Wanduhrzeit beim Setzen. */
        public long realTimeMillis;
        /** Teilstueck, ab dem nach diesem Zeitpunkt geschrieben wird. */
        public int segmentIndex;
        /** Anzahl der zu diesem Zeitpunkt gesicherten Entitaeten. */
        public int entityCount;
        /**
         * Counted into totalBytes together with the segment sizes.
         */
        public long entityBytes;
        /**
         * These defaults match the values sanitize puts in for nulls, so a new entry and a
         * sanitized one look alike.
         */
        public SnapshotKind kind = SnapshotKind.INTERVAL;
        public String label = "";
        public String entityTypeKey = "";

        public SnapshotInfo() {
        }

        public SnapshotInfo(int id, long worldTick, long timeOfDay, long realTimeMillis, int segmentIndex) {
            this.id = id;
            this.worldTick = worldTick;
            this.timeOfDay = timeOfDay;
            this.realTimeMillis = realTimeMillis;
            this.segmentIndex = segmentIndex;
        }
    }
}
