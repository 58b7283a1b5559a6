package model;

/**
 * The columns that every table of the resource database shares: a downloadable resource (or a group of
 * them) found by its fileName and downloadPath, and where its file went once downloaded.
 */
public class DownloadItem {
    public long id;
    public String fileName;
    public String downloadPath;
    public boolean downloaded;
    public String localPath;
    public String groupName;
    public String downloadType;
    public String thumbPath;
    public String versionCode;

    public DownloadItem(long id, String downloadType, String fileName) {
        this.id = id;
        this.downloadType = downloadType;
        this.fileName = fileName;
    }
}
