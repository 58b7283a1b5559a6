/*
 * Runs one of three unrelated jobs chosen by kind, reading three untyped slots whose types depend
 * on it. Kind 0 loads a sticker list into a fragment's adapter, kind 1 reads cached config XML
 * from a directory and then starts four download tasks, and every other kind forwards to
 * Dispatcher.dispatch. Slots of the wrong type fail with ClassCastException only when run
 * executes.
 */
package app.background;

import android.app.Application;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.cutout.adapter.StickerAdapter;

import config.ConfigLoadTask;
import config.ConfigStore;
import config.DialogXmlListener;
import config.EqXmlListener;
import config.GameXmlListener;
import config.LoadCallback;
import config.XmlLoadTask;
import config.XmlParser;

import dispatch.Dispatcher;

import format.PathBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.Executors;

import util.PathJoiner;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 expects first to be the RecyclerView, second the StickerDownloadFragment
                // and third the sticker list. The fragment's adapter must be non-null;
                // StickerListObserver checks this before posting.
                RecyclerView recyclerView = (RecyclerView) this.first;
                StickerDownloadFragment fragment = (StickerDownloadFragment) this.second;
                List list = (List) this.third;
                int width = recyclerView.getWidth();
                StickerAdapter stickerAdapter = fragment.adapter;
                // Each item gets a third of the recycler's width by integer division, e.g. 1080
                // gives 360; a recycler not yet laid out gives 0.
                stickerAdapter.itemWidth = width / 3;
                // A null list still sets the item width but keeps the current items.
                if (list != null) {
                    stickerAdapter.items.clear();
                    stickerAdapter.items.addAll(list);
                    stickerAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 1:
                String dir = (String) this.first;
                Application application = (Application) this.second;
                LoadCallback loadCallback = (LoadCallback) this.third;
                // Local copies under directory dir are read only while ConfigStore.loaded is
                // false. A missing or malformed file stops the remaining files from being read,
                // and the exception is only printed.
                if (!ConfigStore.loaded) {
                    try {
                        XmlParser parser;
                        // Each try-with-resources closes its stream even when parsing throws. The
                        // parser mode is 1 for gift.xml and GiftGame.xml, 0 for dialog.xml and 2
                        // for EQ.xml, matching the modes the download tasks below use.
                        try (FileInputStream inputStream = new FileInputStream(new File(dir + "/gift.xml"))) {
                            parser = new XmlParser(application.getApplicationContext(), 1);
                            ConfigStore.giftList = parser.parse(inputStream);
                        }
                        try (FileInputStream inputStream = new FileInputStream(new File(dir + "/dialog.xml"))) {
                            parser = new XmlParser(application.getApplicationContext(), 0);
                            ConfigStore.appList = parser.parse(inputStream);
                        }
                        try (FileInputStream inputStream = new FileInputStream(new File(dir + "/EQ.xml"))) {
                            parser = new XmlParser(application.getApplicationContext(), 2);
                            parser.parse(inputStream);
                        }
                        try (FileInputStream inputStream = new FileInputStream(new File(dir + "/GiftGame.xml"))) {
                            parser = new XmlParser(application.getApplicationContext(), 1);
                            ConfigStore.giftGameConfig = parser.parse(inputStream);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The download tasks start whether the local read was skipped, succeeded or
                // failed.
                ConfigLoadTask configLoadTask = new ConfigLoadTask(application, dir, ConfigStore.serverUrl, loadCallback);
                // Each task is given the local file name and parser mode of the matching file read
                // above, plus a remote URL built below; the remote names DialogApp.xml and
                // GameAndroid.xml differ from the local ones.
                XmlLoadTask dialogTask = new XmlLoadTask(application, dir, ConfigStore.serverUrl, "/dialog.xml", 0, new DialogXmlListener());
                XmlLoadTask eqTask = new XmlLoadTask(application, dir, ConfigStore.serverUrl, "/EQ.xml", 2, new EqXmlListener());
                XmlLoadTask gameTask = new XmlLoadTask(application, dir, ConfigStore.serverUrl, "/GiftGame.xml", 1, new GameXmlListener());
                // Every task gets a fresh cached thread pool, so the four downloads run in
                // parallel and none waits for another.
                configLoadTask.executeOnExecutor(Executors.newCachedThreadPool(), new String[]{ConfigStore.baseUrl + ConfigStore.xmlPath});
                // Only the dialog URL adds ConfigStore.countrySuffix after the V3 segment; the
                // other tasks pass baseUrl, V3 and a file name to PathBuilder.build.
                dialogTask.executeOnExecutor(Executors.newCachedThreadPool(), PathJoiner.join(new StringBuilder().append(ConfigStore.baseUrl).append("V3"),
                        ConfigStore.countrySuffix, "/DialogApp.xml"));
                eqTask.executeOnExecutor(Executors.newCachedThreadPool(), PathBuilder.build(new StringBuilder(), ConfigStore.baseUrl, "V3", "/EQ.xml"));
                gameTask.executeOnExecutor(Executors.newCachedThreadPool(), PathBuilder.build(new StringBuilder(), ConfigStore.baseUrl, "V3", "/GameAndroid.xml"));
                return;
            default:
                // Reached for every kind other than 0 and 1; the slots must be a Dispatcher, a
                // Context and a String.
                Dispatcher.dispatch((Dispatcher) this.first, (Context) this.second, (String) this.third);
                return;
        }
    }
}
