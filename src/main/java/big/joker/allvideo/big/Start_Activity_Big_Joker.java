/*
 * Main screen. It shows a grid of site tiles, all with the same image, and opens screens[position]
 * when one is tapped. Before starting the screen it copies the search field's text into the static
 * searchQuery, where DaillyActivity reads it.
 */
package big.joker.allvideo.big;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import big.joker.allvideo.Activity.CategoryGridAdapter;
import big.joker.allvideo.Activity.DaillyActivity;
import big.joker.allvideo.Activity.FBdata;
import big.joker.allvideo.Activity.InstaActivity;
import big.joker.allvideo.Activity.TuneActivity;
import big.joker.allvideo.Activity.VimActivity;
import big.joker.allvideo.Activity.Video_start;
import big.joker.allvideo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Main screen: a search field and a grid of site tiles; a tile opens its screen.
 */
public class Start_Activity_Big_Joker extends AppCompatActivity {
    /**
     * The search field's text when a tile was last tapped; DaillyActivity searches for it.
     */
    public static String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        final EditText searchField = findViewById(R.id.searchField);
        // Tile i opens screens[i].
        final Class<?>[] screens = {FBdata.class, InstaActivity.class, VimActivity.class,
                DaillyActivity.class, TuneActivity.class, Video_start.class};
        // The names must stay in the same order as screens, because one position indexes both.
        // With more names than screens, tapping an extra tile throws
        // ArrayIndexOutOfBoundsException.
        ArrayList<String> siteNames = new ArrayList<>(Arrays.asList(
                "Facebook", "Instagram", "Vimeo", "Dailymotion", "Tune PK", "Download"));
        // nCopies gives one image entry per screen, and every entry is the same tile drawable.
        ArrayList<Integer> imageIds = new ArrayList<>(Collections.nCopies(screens.length, R.drawable.tile));
        GridView siteGrid = findViewById(R.id.siteGrid);
        siteGrid.setAdapter(new CategoryGridAdapter(this, imageIds, siteNames));
        siteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is written on every tap, including tiles that do not search. It is an empty
                // string when the field is empty.
                searchQuery = searchField.getText().toString();
                startActivity(new Intent(Start_Activity_Big_Joker.this, screens[position]));
            }
        });
    }
}
