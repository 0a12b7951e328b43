package big.joker.allvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import big.joker.allvideo.R;

import java.util.ArrayList;

/**
 * Adapter for quality rows: qualities and sizes are parallel lists, and the row count comes from
 * qualities.
 */
public class VideoInfoAdapter extends BaseAdapter {

    ArrayList<String> sizes;
    ArrayList<String> qualities;
    private Activity activity;

    public VideoInfoAdapter(
            Activity activity, ArrayList<String> qualities, ArrayList<String> sizes) {
        this.activity = activity;
        this.qualities = qualities;
        this.sizes = sizes;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The sizes list must be at least as long as qualities, or getView throws.
        return qualities.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return qualities.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflate the list-view item
            convertView = inflater.inflate(R.layout.list_row, null);
        }

            TextView sizeView = convertView.findViewById(R.id.message);
            TextView qualityView = convertView.findViewById(R.id.receiver);
            qualityView.setText("MP4 " + qualities.get(position));
            sizeView.setText("Size " + sizes.get(position));


        return convertView;
    }

}
