// Stand-in for the maker's promotion/xmlparser library: the answer of the update check (the
// resource server's V3/Update.xml: <update versionCode="..." versionName="..." packageName="..."/>).
package net.fenvaro.android.xmlparser.update;

public class UpdateResult {
    public final int versionCode;
    public final String versionName;
    private final String newPackageName;

    public UpdateResult(int versionCode, String versionName, String newPackageName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.newPackageName = newPackageName;
    }

    /** The package the update is published under (this app's own unless it moved). */
    public String getNewPackageName() {
        return newPackageName;
    }
}
