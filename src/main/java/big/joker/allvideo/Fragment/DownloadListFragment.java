/*
 * Activity that lists the .mp4 files in the Download folder of external storage and lets the user
 * open, refresh or delete them. LoadVideosTask clears the static videoList in the background, then
 * scanDirectory and collectVideos refill it, and onPostExecute passes it to showVideos, which
 * builds a VideoListAdapter on the UI thread. The adapter holds that same list object, so a row
 * deleted there is already gone from videoList when onItemDeleted starts a rescan. onCreate must
 * look up loadingPanel and listView before the first task runs, because onPreExecute uses both.
 */
package big.joker.allvideo.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import big.joker.allvideo.AdUnitIds;
import big.joker.allvideo.R;
import big.joker.allvideo.adapter.VideoListAdapter;
import big.joker.allvideo.model.VideoItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the adapter's listener, so row taps and confirmed deletions call back here.
 */
public class DownloadListFragment extends AppCompatActivity implements VideoListAdapter.VideoActionListener {
    private File currentDir;
    private ListView listView;
    private Button refreshButton;
    /**
     * Never assigned in this class, so 0 is passed to the adapter, which does not store it.
     */
    private int columnCount;
    /**
     * Static, so it outlives the activity and is the list every scan fills.
     */
    public static ArrayList<VideoItem> videoList = new ArrayList<>();
    LinearLayout loadingPanel;
    VideoListAdapter adapter;

    public DownloadListFragment() {
        // Starts at the filesystem root until scanDirectory replaces it with the scanned folder.
        currentDir = new File("/");
    }

    private void scanDirectory(File directory) {
        if (!directory.exists()) {
            // Creates the folder and any parents when missing; the result is ignored, and the
            // isDirectory check below skips the scan if creation failed.
            directory.mkdirs();
        }
        if (directory.isDirectory()) {
            // Must be set before collectVideos, which trims this folder's path from each title.
            currentDir = directory;
            collectVideos(directory.listFiles());
        }
    }

    private void showVideos(ArrayList<VideoItem> videoList) {
        // With nothing found no adapter is set, and the list stays hidden from onPreExecute.
        if(videoList==null || videoList.size()==0){
            if(loadingPanel.isShown())
            {
            }
        }
        else{
            DownloadListFragment.videoList =videoList;
            // this.videoList reads the static field, so the adapter and the activity share one
            // list.
            adapter  = new VideoListAdapter(this, this.videoList, columnCount,R.layout.gridphoto,this);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        if(!this.videoList.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
        }
        }
    }

    private void collectVideos(File[] files) {
        // listFiles gives null when the folder cannot be read and an empty array when it has no
        // entries; either way the list is left unchanged.
        if (files == null || files.length == 0) { return; } // stop to call if videos not found...
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Adds one for the separator; for example, a currentDir of /storage/emulated/0/Download
        // has length 28, so 29 is cut and "/storage/emulated/0/Download/clip.mp4" becomes
        // "clip.mp4".
        int length = currentDir.getAbsolutePath().length() + 1;
        for (File f : files) {

            VideoItem item = new VideoItem();
            item.setTitle(f.getAbsolutePath().substring(length));
            item.setPath(f.getPath());
            // Only names ending in lowercase ".mp4" are kept, so "clip.MP4" is skipped, and
            // subfolders are not entered.
            if (f.getName().endsWith(".mp4")) {
                videoList.add(item);
            }

        }
    }

    private void scanDownloadFolder() {
        // java.io.File drops the trailing slash, so currentDir's path ends in "/Download" and the
        // prefix length above matches.
        scanDirectory(new File(Environment.getExternalStorageDirectory()+"/Download/"));
    }

    private void reloadVideos() {
        new LoadVideosTask().execute();
    }

    @Override
    public void onItemDeleted(int position) {
        // Rescans instead of using the position; the adapter has already removed the row from the
        // shared list.
        new LoadVideosTask().execute();
    }

    @Override
    public void onItemClicked(int position) {
        Log.v("path", videoList.get(position).getPath());
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(videoList.get(position).getPath());
            Uri uri = Uri.fromFile(file);
            // For example, ".../clip.mp4" gives the extension "mp4" and the type "video/mp4"; an
            // unknown extension gives a null type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);
            intent.setDataAndType(uri, type);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("error", " " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_downloaded_video);
        LinearLayout adContainer = findViewById(R.id.ll_ad_container);
        AdView adView = new AdView(this);

        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AdUnitIds.thirdAdUnitId);

        AdRequest adRequest=new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        adContainer.addView(adView);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        loadingPanel = findViewById(R.id.loadingPanel);
        listView = findViewById(R.id.list);
        refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadVideos();
            }
        });
        ImageView ivBack=findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = findViewById(R.id.novideoimage);
        Collections.reverse(videoList);
        // First scan when the screen opens; the refresh button and deletions start the same task.
        new LoadVideosTask().execute();
    }

    /**
     * Scans off the UI thread but returns null; results travel through the static videoList rather
     * than the result parameter.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading panel and hides the list for the length of the scan.
            loadingPanel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        @Override
        protected ArrayList<VideoItem> doInBackground(Void... videoPaths) {
            if(videoList == null) {
                videoList = new ArrayList<VideoItem>();
            } else {
                // Cleared before every rescan so that repeated runs do not duplicate entries.
                videoList.clear();
            }
            scanDownloadFolder();
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> arrayList) {
            super.onPostExecute(arrayList);
            loadingPanel.setVisibility(View.GONE);
            // Passes the static list, since the arrayList argument is always null.
            showVideos(videoList);
        }
    }
}
