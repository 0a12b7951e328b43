/*
 * Lets the user browse a video site in a WebView and, from a floating button, pick one of the
 * player sources of the open page and hand it to the system DownloadManager. The button handler
 * shows a spinner and calls fetchSources. Its worker thread fetches the page with Jsoup, cuts a
 * JSON array of sources out of the page text, and fills three parallel lists of URLs, labels and
 * sizes. A Handler posts the outcome back to the UI thread, which shows either a toast or a dialog
 * listing label and size per row; tapping a row enqueues that row's URL. The WebViewClient shows
 * and dismisses a spinner through the same progressDialog field for every page load.
 */
package big.joker.allvideo.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class TuneActivity extends AppCompatActivity {
    /**
     * Parallel to qualityLabels and fileSizes: index i of each list describes the same source, and
     * the dialog's row position is used as the index into all three.
     */
    ArrayList<String> videoUrls;
    ProgressDialog progressDialog;
    FloatingActionButton fab;
    WebView webView;
    ArrayList<String> qualityLabels;
    ArrayList<String> fileSizes;
    /**
     * Set by the worker thread when loading sources throws. The posted Runnable reads it on the UI
     * thread and resets it to false, so the next fetch starts clear.
     */
    private boolean fetchFailed = false;
    /**
     * Created with the activity on the main thread, so Runnables posted from the worker thread run
     * on the UI thread, where dialogs and toasts may be touched.
     */
    private Handler handler = new Handler();
    String pageTitle = "";
    /**
     * Captured from the WebView on the UI thread when the button is tapped; the worker thread
     * reads this copy.
     */
    String pageUrl = "";

    /**
     * Picks the unit from the integer part of the log base 1024 and scales the value to at most
     * one decimal. 1536 gives index 1, 1536/1024 = 1.5, so "1.5 kB"; 500 gives index 0, "500 B".
     * Zero or a negative value gives "0", and URLConnection reports -1 when the length is unknown.
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        int unitIndex = (int) (Math.log10(bytes) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024.0d, unitIndex)) + " " + new String[]{"B", "kB", "MB", "GB", "TB"}[unitIndex];
    }

    @SuppressLint({"NewApi"})
    private void enqueueDownload(String url, String title, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        // Media scanning and the completed-download notification are requested only from Honeycomb
        // on; on older versions the same request is queued without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * The worker reads progressDialog and pageUrl, so both must be set, and the spinner shown,
     * before this is called, as the button handler does. Network work runs on a new Thread, and
     * the result reaches the UI only through handler.
     */
    public void fetchSources() {
        try {
            new Thread() {
                public void loadSources() {
                    try {
                        // Cleared before each fetch so that a second tap replaces the earlier
                        // result instead of appending to it.
                        videoUrls.clear();
                        qualityLabels.clear();
                        fileSizes.clear();
                        Connection connectionRequest = Jsoup.connect(pageUrl);
                        // Allows 10 seconds before the Jsoup request gives up; a timeout lands in
                        // the catch below as a failed fetch.
                        connectionRequest.timeout(10000);
                        // The player sources sit in the page between "sources" and "configurations"
                        String[] pageParts = String.valueOf(connectionRequest.get()).split("sources");
                        // If the page text has no "sources" marker, split yields one element and
                        // index 1 throws, which counts as a failed fetch.
                        Log.v("Tune Data", pageParts[1]);
                        String[] sourceParts = pageParts[1].split("configurations");
                        Log.v("Tune Data11", sourceParts[0].substring(2, sourceParts[0].length() - 2));
                        // Two characters are trimmed from each end of the text between the
                        // markers, so the rest must begin and end with the array's brackets. Any
                        // other shape makes the JSONArray constructor throw and sets fetchFailed.
                        JSONArray jsonArray = new JSONArray(sourceParts[0].substring(2, sourceParts[0].length() - 2));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each entry must carry "label" and "file" strings; getString throws
                            // on a missing key, which ends the loop and marks the whole fetch
                            // failed.
                            String quality = object.getString("label");
                            String url = object.getString("file");
                            Log.v("label", quality);
                            Log.v("file", url);
                            // A connection is opened for each source only to read its
                            // Content-Length for the size column, then closed. No body is read.
                            URLConnection connection = new URL(url).openConnection();
                            connection.connect();
                            videoUrls.add(url);
                            qualityLabels.add(quality);
                            fileSizes.add(formatSize(connection.getContentLength()));
                            ((HttpURLConnection) connection).disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fetchFailed = true;
                    }
                }

                @Override
                public void run() {
                    // From here the spinner cannot be cancelled by the user, so it stays up until
                    // the posted Runnable dismisses it.
                    progressDialog.setCancelable(false);
                    loadSources();
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The failure path dismisses the spinner, clears the flag for
                                    // the next attempt and shows a toast; no list dialog is built.
                                    if (fetchFailed) {
                                        progressDialog.dismiss();
                                        fetchFailed = false;
                                        Toast.makeText(getApplicationContext(), "could not fetch data of this video", Toast.LENGTH_LONG).show();
                                    } else {
                                        progressDialog.dismiss();
                                        try {
                                            Dialog dialog = new Dialog(TuneActivity.this);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setCancelable(true);
                                            dialog.setContentView(R.layout.demolayout);
                                            // The title comes from the WebView on the UI thread
                                            // when the dialog is built, not from the page Jsoup
                                            // fetched.
                                            pageTitle = webView.getTitle();
                                            ((TextView) dialog.findViewById(R.id.instatitle1)).setText(pageTitle);
                                            ((TextView) dialog.findViewById(R.id.instasize1)).setVisibility(View.GONE);
                                            final String title = pageTitle;
                                            // Whitespace runs become underscores here, and
                                            // reserved file-name characters are removed at
                                            // download time. A title of "My Clip: Part 1" with
                                            // label "720p" becomes "My_Clip:_Part_1", then
                                            // "My_Clip_Part_1720p.mp4".
                                            final String formattedTitle = TextUtils.join("_", pageTitle.split("\\s"));
                                            ((ListView) dialog.findViewById(R.id.mainListView)).setAdapter(new VideoInfoAdapter(TuneActivity.this, qualityLabels, fileSizes));
                                            ((ListView) dialog.findViewById(R.id.mainListView)).setOnItemClickListener(
                                                    new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                            dialog.dismiss();
                                                            enqueueDownload(videoUrls.get(position), title, formattedTitle.replaceAll("[\\\\/:*?\"<>|]", "") + qualityLabels.get(position) + ".mp4");
                                                            Toast.makeText(TuneActivity.this, "download added", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                            dialog.show();
                                        } catch (Exception e) {
                                            Toast.makeText(TuneActivity.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                }
            }.start();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tune);
        qualityLabels = new ArrayList<String>();
        videoUrls = new ArrayList<String>();
        fileSizes = new ArrayList<String>();

        fab=findViewById(R.id.fab);
        webView=findViewById(R.id.webView1);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://tune.pk/");
        webView.setWebViewClient(new TuneWebViewClient());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageUrl=webView.getUrl();
                // Only an exact match with the home URL is refused. Any other page goes on to a
                // fetch, which fails with a toast if its text lacks the source markers.
                if(pageUrl.equals("https://tune.pk/")){
                    Toast.makeText(TuneActivity.this,"please open video page",Toast.LENGTH_LONG).show();

                }
                else{
                    progressDialog = new ProgressDialog(TuneActivity.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("Loading ...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                    fetchSources();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    public class TuneWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
            Log.v("url11",webView.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.v("url",webView.getUrl());
            // A fresh spinner replaces the previous one, which is dismissed, for every page load.
            // onPageFinished dismisses whichever spinner is current at that moment.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(TuneActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();

        }
    }
}
