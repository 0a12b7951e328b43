package big.joker.allvideo.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import big.joker.allvideo.R;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * A web server on this machine for the download screens' tests: pages with given text, and
 * streams of a given length.
 */
class LocalSite {
    final HttpServer server;

    LocalSite() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads back the chosen one.
        this(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    LocalSite(HttpServer server) {
        this.server = server;
        server.start();
    }

    /**
     * The HTTPS player host on port 443, which the test JVM's hosts file maps to this machine,
     * with the certificate that the JVM trusts.
     */
    static LocalSite vimeoPlayer() throws Exception {
        char[] password = "changeit".toCharArray();
        // The JVM's trust store file is loaded as the server's key store, so it must be PKCS12 and
        // hold the host's private key as well as its certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // No trust managers are given; the server only presents its own key.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 443 lets https URLs without a port reach this server.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return new LocalSite(server);
    }

    String url(String path) {
        // Always http on localhost. In the tests the WebView's title is this URL, which is why
        // expected file names begin with "httplocalhost" and the port.
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    void page(String path, String text) {
        serve(path, text.getBytes(StandardCharsets.UTF_8));
    }

    void stream(String path, int length) {
        // The stream is all zero bytes of the given length; the screens only use its
        // Content-Length.
        serve(path, new byte[length]);
    }

    private void serve(String path, byte[] body) {
        // Each path gets its own context. Paths nobody registered get the server's 404.
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // The length is sent up front, so the client sees a Content-Length equal to the body
            // size.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Runs the main looper until the download button's spinner gives way to another dialog or a
     * toast, then returns the dialog shown last: the list of qualities, or the spinner itself when
     * a toast was shown instead.
     */
    static Dialog awaitResult() throws InterruptedException {
        // The spinner is recorded before the loop; a different latest dialog or one more toast
        // ends the wait.
        Dialog spinner = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        // The 20-second cap returns the spinner for a fetch that never ends, so the caller's
        // asserts fail instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowDialog.getLatestDialog() == spinner && ShadowToast.shownToastCount() == toasts
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling runs the Runnable that fetchSources posted from its worker thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks each row of the quality list ("MP4 " label, "Size " size), taps the first and checks
     * the download it enqueued.
     */
    static void checkListAndDownload(Dialog dialog, String title, String[] labels, String[] sizes,
                                     String streamUrl, String fileName) {
        assertEquals(title, ((TextView) dialog.findViewById(R.id.instatitle1)).getText().toString());
        ListView list = dialog.findViewById(R.id.mainListView);
        assertEquals(labels.length, list.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals("MP4 " + labels[i], ((TextView) row.findViewById(R.id.receiver)).getText().toString());
            assertEquals("Size " + sizes[i], ((TextView) row.findViewById(R.id.message)).getText().toString());
        }
        // Tapping row 0 enqueues the first source: "HD", "720", "720p" or "Video" in the callers.
        shadowOf(list).performItemClick(0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager)
                RuntimeEnvironment.getApplication().getSystemService("download"));
        // Exactly one request is expected, since each test starts with a fresh application.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(streamUrl, shadowOf(request).getUri().toString());
        assertEquals(title, shadowOf(request).getTitle().toString());
        assertEquals(fileName, shadowOf(request).getDestination().getLastPathSegment());
    }
}
