/*
 * Lets the user browse a video site in a WebView and download one of the progressive sources of
 * the video on the current page. The floating button's handler pulls a numeric video id from the
 * page URL and builds a player config URL from it, or shows a tutorial dialog when the URL has
 * none. fetchSources fetches that config on a worker thread and reads the title and the
 * progressive file list into three parallel lists. A Handler posts the outcome back to the UI
 * thread, where a dialog lists quality and size per row, and a tap hands that URL to
 * DownloadManager. The WebViewClient shows a spinner for each page load and clears the
 * progressDialog field when a page finishes.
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
import android.widget.ImageView;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimActivity extends AppCompatActivity {
    /**
     * Parallel to qualities and fileSizes: index i of each list describes the same progressive
     * source, and a tapped row's position indexes all three.
     */
    ArrayList<String> videoUrls;
    ArrayList<String> qualities;
    ArrayList<String> fileSizes;
    ProgressDialog progressDialog;
    FloatingActionButton fab;
    WebView webView;
    /**
     * Set only by the outer catch in loadVideoData. It is read and reset to false on the UI thread
     * by the posted Runnable.
     */
    private boolean fetchFailed = false;
    /**
     * Built by the button handler from videoId before fetchSources runs; the worker's HTTP GET
     * goes here.
     */
    String configUrl = "";
    /**
     * Created with the activity on the main thread, so posted Runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the raw body of the last config response.
     */
    String jsonResponse = "";
    String videoTitle = "";
    String pageUrl = "";
    String videoId = "";

    @SuppressLint({"NewApi"})
    private void enqueueDownload(String url, String title, String fileName) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setTitle(title);
        // Media scanning and the completed-download notification are requested only from Honeycomb
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * progressDialog must be non-null when this is called, because the Thread subclass copies it
     * into fetchDialog on the calling thread as it is constructed. configUrl must already point at
     * the config to read.
     */
    public void fetchSources() {

        try {
            new Thread() {
                // The download button's spinner, kept here because page loads replace or clear
                // the field.
                final ProgressDialog fetchDialog = progressDialog;

                // Walks video.title and request.files.progressive in the config JSON. Each level's
                // JSONException is caught and leaves null, so a missing level shows up one step
                // later as a NullPointerException, which the outer catch turns into fetchFailed.
                // The exception is a missing title inside "video": that leaves videoTitle empty
                // and the fetch carries on.
                public void loadVideoData() {
                    try {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpResponse httpResponse = httpClient.execute(new HttpGet(configUrl));
                        HttpEntity httpEntity = httpResponse.getEntity();
                        // Reads the whole response body into a string before any parsing.
                        jsonResponse = EntityUtils.toString(httpEntity);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(jsonResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject videoObject = null;
                        try {
                            videoObject = jsonObject.getJSONObject("video");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        videoTitle = "";
                        try {
                            videoTitle = videoObject.getString("title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject requestObject = null;
                        try {
                            requestObject = jsonObject.getJSONObject("request");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject filesObject = null;
                        try {
                            filesObject = requestObject.getJSONObject("files");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = filesObject.getJSONArray("progressive");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        videoUrls.clear();
                        qualities.clear();
                        fileSizes.clear();
                        // Each entry needs "url" and "quality" and a connection that opens; an
                        // entry that throws is skipped by the inner catch and the loop moves on.
                        // If every entry fails, the lists stay empty and the dialog still opens
                        // with no rows, because only the outer catch sets fetchFailed.
                        int j = 0;
                        while (j < jsonArray.length()) {
                            try {
                                JSONObject source = jsonArray.getJSONObject(j);
                                // The connection is made only to read Content-Length for the size
                                // label, then closed.
                                URLConnection connection = new URL(source.getString("url")).openConnection();
                                connection.connect();
                                videoUrls.add(source.getString("url"));
                                qualities.add(source.getString("quality"));
                                fileSizes.add(formatSize(connection.getContentLength()));
                                ((HttpURLConnection) connection).disconnect();
                            } catch (Exception e) {
                            }
                            j++;
                        }
                    } catch (Exception e) {
                        fetchFailed = true;
                    }
                }

                @Override
                public void run() {
                    // From here the spinner cannot be cancelled by the user, so it stays up until
                    // the posted Runnable dismisses it.
                    fetchDialog.setCancelable(false);
                    loadVideoData();
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Any failure, whether network, parsing or a missing JSON
                                    // level, ends in this connection toast, and the flag is reset
                                    // for the next tap.
                                    if (fetchFailed) {
                                        fetchDialog.dismiss();
                                        fetchFailed = false;
                                        Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_LONG).show();
                                    } else {
                                        fetchDialog.dismiss();
                                        try {
                                            Dialog dialog = new Dialog(VimActivity.this);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setCancelable(true);
                                            dialog.setContentView(R.layout.demolayout);

                                            ((TextView) dialog.findViewById(R.id.instatitle1)).setText(videoTitle);
                                            ((TextView) dialog.findViewById(R.id.instasize1)).setVisibility(View.GONE);
                                            final String title = videoTitle;
                                            // Whitespace runs become underscores, and reserved
                                            // file-name characters are removed at download time. A
                                            // title of "Sea / Sky" with quality "360p" becomes
                                            // "Sea_/_Sky", then "Sea__Sky360p.mp4".
                                            final String formattedTitle = TextUtils.join("_", videoTitle.split("\\s"));
                                            ((ListView) dialog.findViewById(R.id.mainListView)).setAdapter(new VideoInfoAdapter(VimActivity.this, qualities, fileSizes));
                                            ((ListView) dialog.findViewById(R.id.mainListView)).setOnItemClickListener(
                                                    new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                            dialog.dismiss();
                                                            enqueueDownload(videoUrls.get(position), title, formattedTitle.replaceAll("[\\\\/:*?\"<>|]", "") + qualities.get(position) + ".mp4");
                                                            Toast.makeText(VimActivity.this, "download added", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                            dialog.show();
                                        } catch (Exception e) {
                                            Toast.makeText(VimActivity.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Picks the unit from the integer part of the log base 1024 and scales the value to at most
     * one decimal: 1536 gives "1.5 kB", 500 gives "500 B". Zero or a negative value, such as the
     * -1 reported for an unknown Content-Length, gives "0".
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        int unitIndex = (int) (Math.log10(bytes) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024.0d, unitIndex)) + " " + new String[]{"B", "kB", "MB", "GB", "TB"}[unitIndex];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vim);

        qualities = new ArrayList<String>();
        videoUrls = new ArrayList<String>();
        fileSizes = new ArrayList<String>();

        fab = findViewById(R.id.fab);
        webView = findViewById(R.id.webView1);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://vimeo.com/");
        webView.setWebViewClient(new VimWebViewClient());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageUrl = webView.getUrl();
                // A video page URL carries the numeric video id as its first path segment
                Matcher videoPage = Pattern.compile("[^/]*//[^/]+/(\\d+)\\b.*").matcher(webView.getUrl());
                if (videoPage.matches()) {
                    videoId = videoPage.group(1);
                    configUrl = "https://player.vimeo.com/video/" + videoId + "/config";
                    // The spinner is created before fetchSources so that the thread can capture it
                    // as fetchDialog.
                    progressDialog = new ProgressDialog(VimActivity.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("Loading ...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                    fetchSources();
                } else {
                    // Pages with no numeric id there show a short tutorial instead of fetching.
                    Dialog dialog = new Dialog(VimActivity.this);

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.tutorial_pop);
                    TextView textView = dialog.findViewById(R.id.tuttitle);
                    ImageView imageView = dialog.findViewById(R.id.tutimage);
                    imageView.setBackgroundResource(R.drawable.vimeotut);
                    textView.setText("Click on video title to open video page and then press download button");
                    dialog.show();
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

    public class VimWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.v("url11", webView.getUrl());
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start dismisses progressDialog and replaces it with a new spinner that the
            // next onPageFinished will dismiss.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(VimActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
            Log.v("url", webView.getUrl());

        }
    }
}
