// Stand-in for the maker's promotion/xmlparser library: fetches one promotion config from the
// resource server, keeps a copy under the app's files folder and hands the parsed list on.
package config;

import android.app.Application;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class XmlLoadTask extends AsyncTask<String, Void, ArrayList<ConfigEntry>> {

    public interface Listener {
        void onLoaded(ArrayList<ConfigEntry> entries);
    }

    private final Application application;
    private final String dir;
    private final String serverUrl;
    private final String fileName;
    private final int type;
    private final Listener listener;

    /**
     * @param dir       folder of the cached copies (files folder)
     * @param serverUrl second host, tried when the URL under ConfigStore.baseUrl fails
     * @param fileName  name of the cached copy, e.g. "/dialog.xml"
     * @param type      XmlParser type
     */
    public XmlLoadTask(Application application, String dir, String serverUrl, String fileName, int type, Listener listener) {
        this.application = application;
        this.dir = dir;
        this.serverUrl = serverUrl;
        this.fileName = fileName;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected ArrayList<ConfigEntry> doInBackground(String... urls) {
        String url = urls[0];
        File target = new File(dir + fileName);
        File temp = new File(dir + fileName + ".tmp");
        boolean fetched = download(url, temp);
        if (!fetched && serverUrl != null && ConfigStore.baseUrl != null && url.startsWith(ConfigStore.baseUrl)
                && !serverUrl.equals(ConfigStore.baseUrl)) {
            fetched = download(serverUrl + url.substring(ConfigStore.baseUrl.length()), temp);
        }
        if (!fetched) {
            return null;
        }
        try (InputStream in = new FileInputStream(temp)) {
            ArrayList<ConfigEntry> entries = new XmlParser(application, type).parse(in);
            // Only a config that parses replaces the cached copy.
            if (!temp.renameTo(target)) {
                temp.delete();
            }
            return entries;
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ConfigEntry> entries) {
        if (entries != null && listener != null) {
            listener.onLoaded(entries);
        }
    }

    /** Downloads url to file; false on any HTTP or I/O failure. */
    public static boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
