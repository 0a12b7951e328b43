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
 * Adapter for format rows: sizes and formats are parallel lists, and the row count comes from
 * sizes.
 */
public class VideoInfoAdapter extends BaseAdapter {

    ArrayList<String> formats;
    ArrayList<String> sizes;
    private Activity activity;

    public VideoInfoAdapter(
            Activity options, ArrayList<String> sizes, ArrayList<String> formats) {
        this.activity = options;
        this.sizes = sizes;
        this.formats = formats;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The formats list must be at least as long as sizes, or getView throws.
        return sizes.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return sizes.get(position);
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

            TextView text2 = convertView.findViewById(R.id.message);
            TextView format = convertView.findViewById(R.id.receiver);
            // The labels are crossed: this view gets "MP4" plus the size entry, and the message
            // view gets "Size" plus the format entry.
            format.setText("MP4 " + sizes.get(position));
            text2.setText("Size " + formats.get(position));


        return convertView;
    }

}
