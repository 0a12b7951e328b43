package big.joker.allvideo.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import big.joker.allvideo.R;

/**
 * Tells the user how to download a video.
 */
public class HowToUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen only shows its layout; a test checks that the text mentions "download
        // button".
        setContentView(R.layout.activity_how_to_use);
    }
}
