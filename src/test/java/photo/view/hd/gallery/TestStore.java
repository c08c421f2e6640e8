package photo.view.hd.gallery;

import com.prisario.photoeditor.model.download.DownloadConfig;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.server.DownloadServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import static org.junit.Assert.fail;

/**
 * The download server stand-in (stubs/com/prisario/server) on this machine. The app reads the
 * server's address once, when DownloadConfig is first used, and keeps it in every later test of the
 * same sandbox. So a test class that uses the server asks for a sandbox of its own with
 * {@code @Config(instrumentedPackages = TestStore.SANDBOX)}, start() sets the address before the app
 * reads it, and every later server gets the same port.
 */
public final class TestStore {
    public static final String SANDBOX = "com.prisario.server";

    private TestStore() {
    }

    /** Serves the folder; the app's earlier downloads are dropped, as in a fresh install. */
    public static DownloadServer start(File folder) throws IOException {
        String url = System.getProperty("download.server.url");
        DownloadServer server = DownloadServer.start(folder, url == null ? 0 : URI.create(url).getPort());
        System.setProperty("download.server.url", server.getBaseUrl());
        if (!server.getBaseUrl().equals(DownloadConfig.BASE_URL)) {
            server.stop();
            fail("the app read the server address (\"" + DownloadConfig.BASE_URL + "\") before the test set it");
        }
        delete(new File(DownloadManager2.basePath));
        return server;
    }

    /** A group of the store: count solid-colour PNGs under folder/type/name ("background" or "sticker"). */
    public static void group(File folder, String type, String name, int count, int color) throws Exception {
        for (int i = 1; i <= count; i++) {
            TestMedia.picture(new File(folder, type + "/" + name), String.format("%02d.png", i), 40, 40, color);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
