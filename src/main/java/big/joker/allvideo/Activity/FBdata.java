/*
 * Lets the user browse a site in a WebView and, when the floating button is tapped on a video
 * page, lists the page's video streams and downloads the chosen one through DownloadManager. The
 * button's handler copies the WebView's URL into pageUrl, checks it with isVideoPage and starts
 * fetchSources, which fetches the page on a worker thread and passes it to findSources. For each
 * stream it finds, findSources calls addSource, which appends to three parallel lists. The result
 * is posted back to the UI thread, where showSources builds the list and enqueueDownload starts
 * the download. InstaActivity overrides homeUrl, isVideoPage and findSources and keeps the rest of
 * this flow.
 */
package big.joker.allvideo.Activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import big.joker.allvideo.R;
import big.joker.allvideo.adapter.VideoInfoAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Facebook screen: browses the mobile site and downloads the video of the page it is on.
 * InstaActivity does the same for Instagram through the methods it overrides.
 */
public class FBdata extends AppCompatActivity {
    /**
     * Parallel to qualityLabels and fileSizes, so index i in all three describes one stream. Only
     * addSource appends to them, and fetchSources clears all three before each fetch.
     */
    ArrayList<String> videoUrls = new ArrayList<String>();
    ArrayList<String> qualityLabels = new ArrayList<String>();
    ArrayList<String> fileSizes = new ArrayList<String>();
    /**
     * Page loads and the button both reassign this, and the posted result dismisses whichever
     * dialog it holds at that moment.
     */
    ProgressDialog progressDialog;
    FloatingActionButton fab;
    WebView webView;
    /**
     * Created with the activity on the UI thread, so runnables posted from the fetch thread run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set on the UI thread when the button is tapped, then read by the fetch thread.
     */
    String pageUrl = "";

    /**
     * Loaded once in onCreate as the first page.
     */
    String homeUrl() {
        return "https://m.facebook.com/";
    }

    boolean isVideoPage(String url) {
        return url.contains("/videos/");
    }

    /**
     * The page source carries the stream urls as "hd_src" and "sd_src", with slashes escaped.
     */
    void findSources(Document page) throws IOException {
        // HD is tried first, so when both streams exist HD becomes row 0 of the list.
        for (String quality : new String[]{"hd", "sd"}) {
            // The quotes around the key are optional, so both "hd_src":"…" and hd_src:"…" match.
            // The value runs to the next double quote, and only the first match for each quality
            // is used.
            Matcher m = Pattern.compile("\"?" + quality + "_src\"?:\"([^\"]+)\"").matcher(page.html());
            if (m.find()) {
                addSource(quality.toUpperCase(), m.group(1).replace("\\/", "/"));
            }
        }
    }

    /**
     * Connects to the stream only to read its Content-Length for the size label, then closes it.
     */
    void addSource(String label, String url) throws IOException {
        // An empty URL adds nothing. For example, Instagram's findSources passes "" when the page
        // has no og:video tag, so the lists stay empty and the "could not fetch" toast follows.
        if (url.isEmpty()) {
            return;
        }
        // The connection is made before anything is appended. A failure therefore throws with the
        // three lists still aligned, and fetchSources' catch then skips any qualities not yet
        // tried.
        URLConnection connection = new URL(url).openConnection();
        connection.connect();
        videoUrls.add(url);
        qualityLabels.add(label);
        // The tests expect 1536 bytes to show as "1.5 kB", 1024 as "1 kB" and 1572864 as "1.5 MB".
        fileSizes.add(DaillyActivity.formatFileSize(connection.getContentLength()));
        ((HttpURLConnection) connection).disconnect();
    }

    /**
     * The file goes to the public Downloads directory under fileName. Its notification stays after
     * completion, and media scanning lets gallery apps find the file.
     */
    private void enqueueDownload(String url, String title, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Fetches the page on a background thread, then shows the sources on the UI thread.
     */
    public void fetchSources() {
        // The network work runs off the UI thread, because Android throws
        // NetworkOnMainThreadException for network calls on the main thread.
        new Thread() {
            @Override
            public void run() {
                progressDialog.setCancelable(false);
                // Cleared so that a second tap does not show the previous page's streams next to
                // the new ones.
                videoUrls.clear();
                qualityLabels.clear();
                fileSizes.clear();
                // Any failure here, such as an HTTP error or an unreachable stream, is only
                // printed. Streams added before the failure stay in the lists.
                try {
                    findSources(Jsoup.connect(pageUrl).get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog and toast are touched only inside this posted runnable, which runs on
                // the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // The lists are empty when no source was found or the fetch failed before
                        // adding one.
                        if (videoUrls.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "could not fetch data of this video", Toast.LENGTH_LONG).show();
                        } else {
                            showSources();
                        }
                    }
                });
            }
        }.start();
    }

    private void showSources() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.demolayout);
        // The title serves as both the list header and the download's title. In the tests the
        // WebView's title is the page URL.
        final String title = webView.getTitle();
        ((TextView) dialog.findViewById(R.id.instatitle1)).setText(title);
        ((TextView) dialog.findViewById(R.id.instasize1)).setVisibility(View.GONE);
        // Whitespace becomes "_" and characters not allowed in file names are dropped.
        final String fileName = TextUtils.join("_", title.split("\\s")).replaceAll("[\\\\/:*?\"<>|]", "");
        ListView listView = dialog.findViewById(R.id.mainListView);
        // The adapter's rows line up with videoUrls because the three lists are filled together.
        listView.setAdapter(new VideoInfoAdapter(this, qualityLabels, fileSizes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                enqueueDownload(videoUrls.get(position), title, fileName + qualityLabels.get(position) + ".mp4");
                Toast.makeText(FBdata.this, "download added", Toast.LENGTH_LONG).show();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb);
        fab = findViewById(R.id.fab);
        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(homeUrl());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The previous spinner is dismissed first, so a page start does not stack a second
                // dialog on top of it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The last argument makes the spinner cancelable, so the user can back out of a
                // slow page load.
                progressDialog = ProgressDialog.show(FBdata.this, null, "Loading ...", false, true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner may already be gone, because the button or a new page can have
                // replaced or dismissed it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read here on the UI thread, because the fetch thread cannot call into
                // the WebView.
                pageUrl = webView.getUrl();
                if (isVideoPage(pageUrl)) {
                    progressDialog = ProgressDialog.show(FBdata.this, null, "Loading ...", false, true);
                    fetchSources();
                } else {
                    Toast.makeText(FBdata.this, "please open video page", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the screen when there is none left.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
