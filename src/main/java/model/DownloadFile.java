package model;

import java.io.File;

/**
 * One file of a stencil's download: where it goes, its remote path, and which file it is (0 cover, 1 background,
 * 2 thumbnail).
 */
public class DownloadFile {
    public final File file;
    public final String name;
    public final int type;

    public DownloadFile(File file, String name, int type) {
        this.file = file;
        this.name = name;
        this.type = type;
    }
}
