/*
 * Supplies grid tiles that pair an image resource with a site name, taken from two parallel lists
 * at the same position. The tile count comes from the image list, so the name list must be at
 * least as long. Each tile's background colour is chosen by matching its name against a fixed set
 * of site names, ignoring case. The static holder fields are overwritten on every bind and so
 * point at the views of the tile built most recently.
 */
package big.joker.allvideo.Activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import big.joker.allvideo.R;

import java.util.ArrayList;

public class CategoryGridAdapter extends BaseAdapter {
    /**
     * Image resource ids, one per tile; its size alone decides getCount.
     */
    ArrayList<Integer> imageIds;
    ArrayList<String> siteNames;
    private Activity activity;
    public CategoryGridAdapter(Activity activity, ArrayList<Integer> imageIds,ArrayList<String> siteNames) {
        this.activity = activity;
        this.imageIds = imageIds;
        this.siteNames = siteNames;
    }
    @Override
    public int getCount() {
        // For example, 8 images and 8 names give 8 tiles; 8 images with 7 names throws in getView
        // at position 7.
        return imageIds.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the boxed image id, not the site name.
        return imageIds.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every tile reports id 0, so ids cannot tell tiles apart.
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled views are reused as they are.
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.grid_row, null);
        }
        // get TextGridItem view
        GridViewHolder.titleView = convertView
                .findViewById(R.id.gridrtext1);
        LinearLayout tileLayout = convertView.findViewById(R.id.ssid);
        // These are separate ifs, not else-if, but the literals differ, so at most one matches;
        // for example "Facebook" matches the facebook check below regardless of case.
        if (siteNames.get(position).equalsIgnoreCase("instagram")) {
            tileLayout.setBackgroundResource(R.color.insta);
        }
        if (siteNames.get(position).equalsIgnoreCase("facebook")) {
            tileLayout.setBackgroundResource(R.color.facebook);
        }
        if (siteNames.get(position).equalsIgnoreCase("vimeo")) {
            tileLayout.setBackgroundResource(R.color.vimeo);
        }
        if (siteNames.get(position).equalsIgnoreCase("dailymotion")) {
            tileLayout.setBackgroundResource(R.color.dailymotion);
        }
        if (siteNames.get(position).equalsIgnoreCase("vine")) {
            tileLayout.setBackgroundResource(R.color.vine);
        }
        // "Tune PK" reuses the dailymotion colour instead of having its own.
        if (siteNames.get(position).equalsIgnoreCase("Tune PK")) {
            tileLayout.setBackgroundResource(R.color.dailymotion);
        }
        if (siteNames.get(position).equalsIgnoreCase("Download")) {
            tileLayout.setBackgroundResource(R.color.mrpopat);
        }
        if (siteNames.get(position).equalsIgnoreCase("dailytube")) {
            tileLayout.setBackgroundResource(R.color.dailytube);
        }
        // get image view
        GridViewHolder.imageView = convertView
                .findViewById(R.id.gridrimage);
        // display the title
        GridViewHolder.titleView.setText(siteNames.get(position));
        // display the image
        GridViewHolder.imageView.setImageResource(imageIds.get(position));
        // return view
        return convertView;
    }
    // views of the row currently being bound
    public static class GridViewHolder {
        /**
         * Static, so all adapter instances share these fields and every getView call rebinds them;
         * they hold the current tile's views only until the next bind.
         */
        public static TextView titleView;
        public static ImageView imageView;
    }
}
