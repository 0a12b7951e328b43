/*
 * Builds one row per VideoItem showing its title and a thumbnail decoded in the background, along
 * with tap, delete and share actions. Each getView inflates a new row and starts a ThumbnailLoader
 * that decodes a video frame off the UI thread and posts the bitmap back through the activity.
 * Deleting goes through a confirmation dialog: on confirm the file is removed, the item is dropped
 * from the list shared with the caller, the media scanner is sent the path, and onItemDeleted
 * runs. Row taps and deletions reach the caller through VideoActionListener, identified by
 * position.
 */
package big.joker.allvideo.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import big.joker.allvideo.R;
import big.joker.allvideo.model.VideoItem;
import big.joker.allvideo.util.ShareStrings;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter<VideoItem>  {

    /**
     * The same object is passed to super, so removing from it also changes the count ArrayAdapter
     * reports.
     */
    ArrayList<VideoItem> videos;
    private final Activity activity;
    private int layoutId;
    VideoActionListener listener;
    /**
     * columnCount is accepted but not stored.
     */
    public VideoListAdapter(Activity activity, ArrayList<VideoItem> videos, int columnCount, int layoutId, VideoActionListener listener) {
        super(activity, layoutId, videos);

        this.activity = activity;
        this.videos = videos;
        this.layoutId = layoutId;
        this.listener=listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The recycled view parameter is ignored, so every call inflates afresh; with a null root
        // the attachToRoot flag has no effect.
        View rowView= inflater.inflate(layoutId, null, true);
        ImageView thumbnail=rowView.findViewById(R.id.item_image);
        CardView card= rowView.findViewById(R.id.crd_Main);
        TextView textView = rowView.findViewById(R.id.itemTitle);
        textView.setText(videos.get(position).getTitle());
        // Any exception thrown while starting the thumbnail task is ignored, and the row shows no
        // image.
        try{
            ThumbnailRequest request = new ThumbnailRequest(thumbnail, videos.get(position).getPath());
            new ThumbnailLoader().execute(request);

        }
        catch (Exception ex){

        }
        card.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                listener.onItemClicked(position);
            }
        });
        ImageView delete= rowView.findViewById(R.id.delete);
        // Stores the adapter and position so the confirm dialog can find the file later.
        delete.setOnClickListener(new DeleteClickListener(this, position));

        ImageView share= rowView.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");

                intent.putExtra(Intent.EXTRA_TEXT,
                        getContext().getResources().getString(R.string.app_name) + "\n"
                                + ShareStrings.shareText);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videos.get(position).getPath())));
                getContext().startActivity(Intent.createChooser(intent, "Share Image using"));
            }
        });
        return rowView;
    }




    /**
     * An inner (non-static) class, so its nested ConfirmDeleteListener can call the adapter's
     * getContext directly.
     */
    class DeleteClickListener implements View.OnClickListener {

        final VideoListAdapter adapter;
        final int position;

        DeleteClickListener(VideoListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
            builder.setMessage("Do you want to delete this Video?");
            // Only the DELETE button removes anything; CANCEL just closes the dialog.
            builder.setPositiveButton("DELETE", new ConfirmDeleteListener(this));
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        class ConfirmDeleteListener implements DialogInterface.OnClickListener {

            final DeleteClickListener deleteListener;

            ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
                this.deleteListener = deleteClickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the position stored at bind time, so the list must not have shifted since
                // that row was built.
                File f = new File(deleteListener.adapter.videos.get(deleteListener.position)
                        .getPath());
                if (f.exists()) {
                    // The result of delete is ignored; the item is removed from the list even if
                    // the file remains.
                    f.delete();
                }
                deleteListener.adapter.videos.remove(deleteListener.position);
                // Sends a scan request for the removed path so the media scanner can update its
                // record of it.
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                // In DownloadListFragment this starts a full rescan of the folder.
                deleteListener.adapter.listener.onItemDeleted(deleteListener.position);
                // Checked after the removal, so deleting the last video shows the toast.
                if (deleteListener.adapter.videos.size() == 0) {
                    Toast.makeText(deleteListener.adapter.getContext(), "No Video Found...", Toast.LENGTH_LONG).show();
                }
            }

        }

    }


    private class ThumbnailLoader extends AsyncTask<ThumbnailRequest, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(final ThumbnailRequest... params) {

            final ThumbnailRequest request = params[0];
            // MINI_KIND gives a small frame; a null result, when no frame can be decoded, clears
            // the image view.
            final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(request.videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            // Views can only be changed on the UI thread, so the bitmap is posted through the
            // activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    request.imageView.setImageBitmap(thumb);
                }
            });
            return null;
        }

    }

    /**
     * Pairs a target view with a video path so that one task parameter carries both.
     */
    private class ThumbnailRequest {
        public ImageView imageView;
        public String videoPath;

        public ThumbnailRequest(ImageView imageView, String path) {
            this.imageView = imageView;
            this.videoPath = path;
        }
    }

    /**
     * Implemented by DownloadListFragment; both methods receive the row position.
     */
    public interface VideoActionListener
    {
        void onItemClicked(int item);
        void onItemDeleted(int item);
    }


}
