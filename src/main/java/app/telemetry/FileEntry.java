package app.telemetry;

import java.io.File;

/** A queued file on disk and whether it is compressed. */
public final class FileEntry {

    /**
     * Neither the file nor its existence is checked here.
     */
    public FileEntry(File file, boolean compressed) {
        this.file = file;
        this.compressed = compressed;
    }

    public final File      file;
    public final boolean   compressed;
}
