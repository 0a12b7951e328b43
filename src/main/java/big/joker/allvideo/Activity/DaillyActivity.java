/*
 * Shows Dailymotion in a WebView, opening the home page or a search for the query held on
 * Start_Activity_Big_Joker. The floating button works only on a page whose URL contains
 * "dailymotion.com/video". It shows a spinner and starts a worker thread that downloads the page
 * with Jsoup, cuts the "qualities" JSON out with a regex and fills three parallel lists: labels,
 * size strings and stream URLs. The result goes back to the UI thread through uiHandler, which
 * shows either a failure toast or a dialog of qualities. Picking a quality enqueues that stream
 * with DownloadManager into the public Downloads folder.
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
import big.joker.allvideo.big.Start_Activity_Big_Joker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DaillyActivity extends AppCompatActivity {
    ArrayList<String> fileSizes;
    FloatingActionButton downloadFab;
    /**
     * Holds the last regex match, then the rebuilt JSON text; an earlier value stays if a later
     * page gives no match.
     */
    String jsonData = "";
    /**
     * Set by the worker thread and read and reset on the UI thread in the posted runnable.
     */
    private boolean fetchFailed = false;
    /**
     * One field serves both the page-load spinner and the download-button spinner; PageLoadClient
     * replaces it or sets it to null.
     */
    ProgressDialog loadingDialog;
    ArrayList<String> qualityLabels;
    /**
     * Created while the activity is being constructed on the main thread, so posted runnables run
     * on the UI thread.
     */
    private Handler uiHandler = new Handler();
    ArrayList<String> videoUrls;
    String videoTitle = "";
    WebView webView;
    /**
     * Copied from the WebView when the button is clicked, so the worker fetches the page that was
     * showing at the tap.
     */
    String pageUrl = "";

    public class PageLoadClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A spinner from an earlier load is dismissed before the field is overwritten, so no
            // dialog is left showing without a reference.
            if (DaillyActivity.this.loadingDialog != null) {
                DaillyActivity.this.loadingDialog.dismiss();
            }
            DaillyActivity.this.loadingDialog = new ProgressDialog(DaillyActivity.this);
            DaillyActivity.this.loadingDialog.setCancelable(true);
            DaillyActivity.this.loadingDialog.setMessage("Loading ...");
            DaillyActivity.this.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            DaillyActivity.this.loadingDialog.setProgress(0);
            DaillyActivity.this.loadingDialog.show();
            Log.v("url", webView.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                if (DaillyActivity.this.loadingDialog != null && DaillyActivity.this.loadingDialog.isShowing()) {
                    DaillyActivity.this.loadingDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                // Cleared in finally even if dismiss throws, so the next onPageStarted has no
                // stale dialog to dismiss.
                DaillyActivity.this.loadingDialog = null;
            }
            Log.v("url11", webView.getUrl());
        }
    }

    class QualityFetchThread extends Thread {
        // The download button's spinner, kept here because page loads replace or clear the field.
        final ProgressDialog fetchDialog = loadingDialog;

        // Scrapes the "qualities" JSON out of the page source and measures each stream
        public void parseQualities() {
            JSONObject jsonObject = null;
            try {
                // Without DOTALL the greedy group stays within one line and runs up to that line's
                // last "}]}"; the loop keeps only the last match.
                Matcher m = Pattern.compile("\"qualities\"(.*)\\}\\]\\}").matcher(org.jsoup.Jsoup.connect(pageUrl).get().html());
                while (m.find()) {
                    jsonData = m.group(1);
                }
                // Puts back the text the regex removed. For the page text
                // "qualities":{"auto":[{"u":1}]} the group is :{"auto":[{"u":1, and the rebuilt
                // string is {"qualities":{"auto":[{"u":1}]}}.
                jsonData = "{\"qualities\"" + jsonData + "}]}}";
                JSONObject pageJson = null;
                try {
                    pageJson = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // If parsing failed, pageJson is null, and the NullPointerException here goes
                    // to the outer catch, which marks the fetch as failed.
                    jsonObject = pageJson.getJSONObject("qualities");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    videoUrls.clear();
                    qualityLabels.clear();
                    fileSizes.clear();
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        qualityLabels.add(keys.next());
                    }
                    // Drops the first key the iterator returns. An empty key list throws here, and
                    // the surrounding catch sets fetchFailed.
                    qualityLabels.remove(0);
                    // A connection error here is not a JSONException, so it leaves the loop and
                    // fails the whole fetch.
                    for (int i = 0; i < qualityLabels.size(); i++) {
                        try {
                            // Uses element 1 of each quality array as the stream url and opens a
                            // connection just to read its content length for the size label, then
                            // closes it.
                            URLConnection connection = new URL(jsonObject.getJSONArray(
                                    qualityLabels.get(i)).getJSONObject(1).getString("url")).openConnection();
                            connection.connect();
                            Log.v("link", jsonObject.getJSONArray(qualityLabels.get(i)).getJSONObject(1).getString("url"));
                            // getContentLength gives -1 when the length is unknown, which
                            // formatFileSize turns into "0".
                            Log.v("SIZE", DaillyActivity.formatFileSize(connection.getContentLength()));
                            // Labels are added before this loop, so a JSON error here drops that
                            // label again to keep list positions in line with videoUrls.
                            fileSizes.add(DaillyActivity.formatFileSize(connection.getContentLength()));
                            ((HttpURLConnection) connection).disconnect();
                            videoUrls.add(jsonObject.getJSONArray(
                                    qualityLabels.get(i)).getJSONObject(1).getString("url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The post-decrement makes the next pass check the label that moved
                            // into this index.
                            qualityLabels.remove(i--);
                        }
                    }
                } catch (Exception e) {
                    fetchFailed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                fetchFailed = true;
            }
        }

        @Override
        public void run() {
            // Runs on the worker thread with the spinner that the download button click created.
            fetchDialog.setCancelable(false);
            parseQualities();
            // Every dialog and toast step is posted to uiHandler, so it runs on the UI thread
            // after parsing ends.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (fetchFailed) {
                        fetchDialog.dismiss();
                        // Reset here so the next button press starts with a clean failure flag.
                        fetchFailed = false;
                        Toast.makeText(getApplicationContext(),
                                "could not fetch data of this video", Toast.LENGTH_LONG).show();
                        return;
                    }
                    fetchDialog.dismiss();
                    try {

                        final Dialog dialog = new Dialog(DaillyActivity.this);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.demolayout);

                        videoTitle = webView.getTitle();
                        ((TextView) dialog.findViewById(R.id.instatitle1)).setText(videoTitle);
                        ((TextView) dialog.findViewById(R.id.instasize1)).setVisibility(View.GONE);
                        final String title = videoTitle;
                        // Splits on each whitespace character and joins with underscores, so "My
                        // Clip 1" becomes "My_Clip_1".
                        final String filename = TextUtils.join("_", videoTitle.split("\\s"));
                        ListView qualityList = dialog.findViewById(R.id.mainListView);
                        // The adapter gets labels and sizes in the same order as videoUrls, so a
                        // row position indexes all three lists.
                        qualityList.setAdapter(new VideoInfoAdapter(DaillyActivity.this, qualityLabels, fileSizes));
                        qualityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialog.dismiss();
                                // Strips \ / : * ? " < > | and adds the quality label and ".mp4".
                                // For example, "My_Clip_1" with label "720" becomes
                                // "My_Clip_1720.mp4".
                                downloadVideo(videoUrls.get(position), title, filename.replaceAll("[\\\\/:*?\"<>|]", "") +
                                        qualityLabels.get(position) + ".mp4");
                                Toast.makeText(DaillyActivity.this, "download added", Toast.LENGTH_LONG).show();

                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        // Also covers a null page title, which would throw at the split above.
                        Toast.makeText(DaillyActivity.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * digitGroups is the whole number of 1024 powers in bytes. For 1,572,864 bytes, log10 is about
     * 6.197 and log10(1024) is about 3.010, giving 2, and 1572864 / 1048576 gives "1.5 MB". Values
     * of zero or less return "0" with no unit.
     */
    public static String formatFileSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024.0d));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(decimalFormat.format(bytes / Math.pow(1024.0d, digitGroups)));
        stringBuilder.append(" ");
        stringBuilder.append(new String[]{"B", "kB", "MB", "GB", "TB"}[digitGroups]);
        return stringBuilder.toString();
    }

    @SuppressLint("NewApi")
    private void downloadVideo(String url, String title, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    public void fetchVideoQualities() {
        try {
            // Each call starts a new thread, and each thread captures whatever loadingDialog holds
            // when it is constructed.
            new QualityFetchThread().start();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);
        // The lists are created once here and reused; the worker clears them at the start of each
        // fetch.
        qualityLabels = new ArrayList<>();
        videoUrls = new ArrayList<>();
        fileSizes = new ArrayList<>();
        downloadFab = findViewById(R.id.fab);
        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        // An empty search query opens the site home page; otherwise spaces become plus signs in
        // the search path and other reserved characters are percent-encoded.
        if (Start_Activity_Big_Joker.searchQuery.equals("")) {
            webView.loadUrl("http://www.dailymotion.com/");
        } else {
            // For example, the query "cat videos" becomes "cat+videos", and because "+" is allowed
            // by the encode call it stays as is in the path.
            webView.loadUrl("http://www.dailymotion.com/in/relevance/universal/search/" + Uri.encode(Start_Activity_Big_Joker.searchQuery.replace(" ", "+"), "+"));
        }
        webView.setWebViewClient(new PageLoadClient());
        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageUrl = webView.getUrl();
                if (pageUrl.contains("dailymotion.com/video")) {
                    // The spinner has to be assigned before fetchVideoQualities, because the new
                    // thread's field initializer captures loadingDialog at that moment.
                    loadingDialog = new ProgressDialog(DaillyActivity.this);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setMessage("Loading ...");
                    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadingDialog.setProgress(0);
                    loadingDialog.show();
                    fetchVideoQualities();
                } else {
                    Toast.makeText(DaillyActivity.this, "please open video page", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back walks the WebView history first and closes the activity only when no history is
        // left; returning true consumes the key.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
        return true;
    }

}
