/*
 * Stores a journal folder as one pretty-printed JSON index plus numbered, gzip-compressed binary
 * segment files of BlockChangeRecord entries. writeSegment builds a palette of previous states for
 * each segment, writes header, palette and records to a sibling temp file, then move() swaps it
 * into place. readSegment reads the same fields back in the same order and rejects a wrong header,
 * a negative count or a palette reference out of range. readIndex and writeIndex also go through
 * temp-then-move, but they log errors and fall back to an empty JournalIndex instead of throwing.
 */
package dev.kian.chronoshift.journal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.kian.chronoshift.ChronoShift;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_7871;

/**
 * Speichert das Journal auf die Festplatte.
 *
 * <p>Aufbau eines Journalordners:
 * <pre>
 *   index.json              Inhaltsverzeichnis, JSON-Text
 *   seg_00000001.bin        Aenderungen der Teilstuecke 1, 2, ... (gzip)
 *   seg_00000002.bin
 *   ...
 * </pre>
 * <p>Die Teilstuecke sind binaer und gepackt: eine Palette der vorherigen Blockzustaende,
 * danach pro Aenderung Zeitpunkt, Position, Palettenverweis sowie gegebenenfalls die
 * Block-Zusatzdaten.
 */
public final class JournalStorage {
	/** „CSSG" — zur Erkennung fremder Dateien. */
	private static final int MAGIC = 0x43535347;
	/**
	 * readSegment rejects any other value, so segments written under an older number stop being
	 * readable once this changes.
	 */
	private static final int SEGMENT_VERSION = 1;

	private static final String INDEX_FILE = "index.json";
	private static final String SEGMENT_PREFIX = "seg_";
	private static final String SEGMENT_SUFFIX = ".bin";
	/**
	 * Temp files are the target name plus this suffix in the same folder, so move() never crosses
	 * directories; seg_00000001.bin.tmp also does not end in ".bin", so listSegmentIndices ignores
	 * it.
	 */
	private static final String TEMP_SUFFIX = ".tmp";

	/** Obergrenze fuer die NBT-Daten eines einzelnen Eintrags beim Lesen. */
	private static final long MAX_NBT_BYTES = 2L * 1024 * 1024;

	/**
	 * Only used for index.json; segments are written with the binary streams below.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private JournalStorage() {}

	public static Path segmentFile(Path directory, int segmentIndex) {
		// Zero-pads to eight digits, e.g. 42 gives seg_00000042.bin; listSegmentIndices parses
		// such names back with Integer.parseInt.
		return directory.resolve(SEGMENT_PREFIX + String.format("%08d", segmentIndex) + SEGMENT_SUFFIX);
	}

	// --- Teilstuecke schreiben --------------------------------------------------------------

	/**
	 * Schreibt ein fertiges Teilstueck ueber eine temporaere Datei im selben Ordner, die danach
	 * die Zieldatei ersetzt.
	 *
	 * @return tatsaechliche Dateigroesse in Byte
	 */
	public static long writeSegment(Path file, List<BlockChangeRecord> records) throws IOException {
		Files.createDirectories(file.getParent());
		Path temp = file.resolveSibling(file.getFileName() + TEMP_SUFFIX);
		// The header ticks come from the first and last record, so they only bound the range if
		// callers pass records in tick order; an empty list writes 0 for both and zero counts.
		long firstTick = records.isEmpty() ? 0 : records.get(0).tick();
		long lastTick = records.isEmpty() ? 0 : records.get(records.size() - 1).tick();
		// Palette der vorherigen Zustaende, pro Teilstueck.
		Map<class_2680, Integer> paletteIds = new HashMap<>();
		List<class_2680> palette = new ArrayList<>();
		for (BlockChangeRecord record : records) {
			paletteIds.computeIfAbsent(record.previousState(), state -> {
				palette.add(state);
				return palette.size() - 1;
			});
		}
		// try-with-resources closes the DataOutputStream first, which finishes the gzip trailer
		// before the file closes; move() must stay after this block, or a truncated stream would
		// replace the target.
		try (OutputStream fileOut = Files.newOutputStream(temp);
				OutputStream buffered = new BufferedOutputStream(fileOut, 64 * 1024);
				GZIPOutputStream zipped = new GZIPOutputStream(buffered);
				DataOutputStream out = new DataOutputStream(zipped)) {
			// Header order is magic, version, first tick, last tick; readSegment reads exactly
			// this sequence.
			out.writeInt(MAGIC);
			out.writeInt(SEGMENT_VERSION);
			out.writeLong(firstTick);
			out.writeLong(lastTick);
			out.writeInt(palette.size());
			for (class_2680 state : palette) {
				class_2507.method_10628(class_2512.method_10686(state), out);
			}
			out.writeInt(records.size());
			for (BlockChangeRecord record : records) {
				out.writeLong(record.tick());
				out.writeLong(record.packedPos());
				// The palette loop visited the same records, so get() always finds an id here.
				out.writeInt(paletteIds.get(record.previousState()));
				class_2487 blockEntity = record.previousBlockEntity();
				// The flag goes before the optional data so the reader knows whether a class_2487
				// follows.
				out.writeBoolean(blockEntity != null);
				if (blockEntity != null) {
					class_2507.method_10628(blockEntity, out);
				}
			}
		}
		// Any exception above leaves the existing target untouched; only a fully written temp file
		// replaces it.
		move(temp, file);
		// Size is read after the move, so it is the compressed size of the final file.
		return Files.size(file);
	}

	// --- Teilstuecke lesen ------------------------------------------------------------------

	/**
	 * Liest ein Teilstueck ein, in der Reihenfolge der Datei.
	 *
	 * @throws IOException bei fehlender, beschaedigter oder fremder Datei
	 */
	public static List<BlockChangeRecord> readSegment(Path file, class_7871<class_2248> blocks) throws IOException {
		try (InputStream fileIn = Files.newInputStream(file);
				InputStream buffered = new BufferedInputStream(fileIn, 64 * 1024);
				GZIPInputStream zipped = new GZIPInputStream(buffered);
				DataInputStream in = new DataInputStream(zipped)) {
			int magic = in.readInt();
			if (magic != MAGIC) {
				throw new IOException("Keine ChronoShift-Journaldatei: " + file.getFileName());
			}
			int version = in.readInt();
			if (version != SEGMENT_VERSION) {
				throw new IOException("Unbekannte Formatversion " + version + " in " + file.getFileName());
			}
			// Both ticks are only skipped here, keeping the stream aligned with the written
			// header.
			in.readLong(); // erster Zeitpunkt
			in.readLong(); // letzter Zeitpunkt
			int paletteSize = in.readInt();
			checkCount(paletteSize, file);
			// The capacity is capped so a corrupt huge count does not preallocate a huge list;
			// e.g. a count of 2,000,000,000 reserves 4096 slots, and reading then stops at end of
			// stream with an IOException.
			List<class_2680> palette = new ArrayList<>(Math.min(paletteSize, 4096));
			for (int i = 0; i < paletteSize; i++) {
				// Each read gets a fresh class_2505 built from MAX_NBT_BYTES.
				palette.add(class_2512.method_10681(blocks,
						class_2507.method_10625(in, class_2505.method_53899(MAX_NBT_BYTES))));
			}
			int recordCount = in.readInt();
			checkCount(recordCount, file);
			List<BlockChangeRecord> records = new ArrayList<>(Math.min(recordCount, 65536));
			for (int i = 0; i < recordCount; i++) {
				long tick = in.readLong();
				long packedPos = in.readLong();
				int paletteIndex = in.readInt();
				// A reference outside the palette means the file is damaged, so it is rejected
				// before palette.get could throw an unchecked exception.
				if (paletteIndex < 0 || paletteIndex >= palette.size()) {
					throw new IOException("Ungueltiger Palettenverweis " + paletteIndex + " in " + file.getFileName());
				}
				class_2487 blockEntity = in.readBoolean()
						? class_2507.method_10625(in, class_2505.method_53899(MAX_NBT_BYTES)) : null;
				records.add(new BlockChangeRecord(tick, packedPos, palette.get(paletteIndex), blockEntity));
			}
			return records;
		}
	}

	/**
	 * Only negative counts are caught here; oversized positive counts fail later when the stream
	 * runs out.
	 */
	private static void checkCount(int count, Path file) throws IOException {
		if (count < 0) {
			throw new IOException("Beschaedigte Laengenangabe " + count + " in " + file.getFileName());
		}
	}

	// --- Aufraeumen -------------------------------------------------------------------------

	public static void deleteSegment(Path directory, int segmentIndex) {
		Path file = segmentFile(directory, segmentIndex);
		try {
			// deleteIfExists treats a missing file as success; other failures are only logged, so
			// callers never see an exception.
			Files.deleteIfExists(file);
		} catch (IOException e) {
			ChronoShift.LOGGER.warn("Journaldatei konnte nicht geloescht werden: {}", file, e);
		}
	}

	/** Alle vorhandenen Teilstuecknummern, aufsteigend; Dateien ohne lesbare Nummer werden uebersprungen. */
	public static TreeSet<Integer> listSegmentIndices(Path directory) {
		TreeSet<Integer> found = new TreeSet<>();
		// A missing folder yields an empty set rather than an error.
		if (!Files.isDirectory(directory)) {
			return found;
		}
		try (Stream<Path> entries = Files.list(directory)) {
			entries.forEach(path -> {
				String name = path.getFileName().toString();
				if (name.startsWith(SEGMENT_PREFIX) && name.endsWith(SEGMENT_SUFFIX)) {
					// Strips prefix and suffix, e.g. seg_00000007.bin gives 7; seg_x.bin fails to
					// parse and is skipped.
					String number = name.substring(SEGMENT_PREFIX.length(),
							name.length() - SEGMENT_SUFFIX.length());
					try {
						found.add(Integer.parseInt(number));
					} catch (NumberFormatException ignored) {
					}
				}
			});
		} catch (IOException e) {
			// An IOException from Files.list is logged and the set is returned as collected so
			// far, possibly empty.
			ChronoShift.LOGGER.error("Journalordner {} konnte nicht gelesen werden", directory, e);
		}
		return found;
	}

	// --- Inhaltsverzeichnis -----------------------------------------------------------------

	/**
	 * Liest das Inhaltsverzeichnis -- oder ein leeres, wenn keines existiert, es beschaedigt ist
	 * oder eine andere Formatversion hat. Beschaedigungen werden geloggt.
	 */
	public static JournalIndex readIndex(Path directory) {
		Path file = directory.resolve(INDEX_FILE);
		if (!Files.exists(file)) {
			return new JournalIndex();
		}
		try (Reader reader = Files.newBufferedReader(file)) {
			JournalIndex index = GSON.fromJson(reader, JournalIndex.class);
			// Gson returns null for empty input; throwing here sends that case to the same catch
			// as a parse error.
			if (index == null) {
				throw new IOException("Datei ist leer");
			}
			if (index.formatVersion != JournalIndex.FORMAT_VERSION) {
				ChronoShift.LOGGER.warn("Journal in {} hat Formatversion {}, erwartet {} -- die alte Aufzeichnung wird verworfen.",
						directory, index.formatVersion, JournalIndex.FORMAT_VERSION);
				// An index with another version is replaced by an empty one; the segment files on
				// disk are not touched here.
				return new JournalIndex();
			}
			index.sanitize();
			return index;
		} catch (Exception e) {
			ChronoShift.LOGGER.error("Journal-Inhaltsverzeichnis {} ist unlesbar -- es wird neu begonnen. Fehler: {}",
					file, e.toString());
			return new JournalIndex();
		}
	}

	/** Schreibt das Inhaltsverzeichnis ueber eine temporaere Datei. Fehler werden geloggt, nicht geworfen. */
	public static void writeIndex(Path directory, JournalIndex index) {
		Path file = directory.resolve(INDEX_FILE);
		Path temp = file.resolveSibling(INDEX_FILE + TEMP_SUFFIX);
		try {
			Files.createDirectories(directory);
			// The writer is closed before move(), so the temp file is complete when it replaces
			// index.json.
			try (Writer writer = Files.newBufferedWriter(temp)) {
				GSON.toJson(index, writer);
			}
			move(temp, file);
		} catch (IOException e) {
			ChronoShift.LOGGER.error("Journal-Inhaltsverzeichnis konnte nicht geschrieben werden: {}", file, e);
		}
	}

	private static void move(Path temp, Path target) throws IOException {
		try {
			// ATOMIC_MOVE is tried first so the target is never seen half replaced; the fallback
			// below still replaces the file, but not atomically.
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException e) {
			// Dateisystem ohne atomaren Austausch: einfach ersetzen.
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
