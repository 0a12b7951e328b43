/*
 * Shows the app's start menu: image buttons that each start one screen of the app, a banner ad in
 * a container, and an interstitial ad. onCreate places the banner and wires the buttons. onResume
 * builds and loads a new interstitial each time the screen comes back. showInterstitial runs after
 * some buttons have started their screen, and it displays the ad only if loading has completed by
 * then.
 */
package big.joker.allvideo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import big.joker.allvideo.AdUnitIds;
import big.joker.allvideo.Fragment.DownloadListFragment;
import big.joker.allvideo.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Video_start extends Activity {
    ImageView fbButton, instaButton, vimeoButton, dailymotionButton, allVideoButton, howToButton, myVideoButton;

    /**
     * Replaced by loadInterstitial on every resume, so showInterstitial always checks the most
     * recent request.
     */
    private InterstitialAd interstitialAd;

    /**
     * Loading is asynchronous. The listener only logs success or the failure error code, and its
     * closed, opened and left-application callbacks do nothing, so after an ad has been shown no
     * new one loads until the next onResume.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdUnitIds.splashAdUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG Admob", "The interstitial wasn't loaded yet :" + errorCode);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("TAG Admob", "The interstitial loaded.");

            }

            @Override
            public void onAdOpened() {

            }


        });

    }

    // Shows the interstitial if it has finished loading.

    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.e("TAG Admob", "The interstitial wasn't loaded yet.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_start);


        LinearLayout linearLayout = findViewById(R.id.ll_ad_container);
        // A SMART_BANNER adapts to the screen width. The container is emptied first so that this
        // AdView is its only child.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AdUnitIds.thirdAdUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        linearLayout.addView(adView);


        myVideoButton = findViewById(R.id.myvideo);
        fbButton = findViewById(R.id.main_fb);
        instaButton = findViewById(R.id.main_insta);
        vimeoButton = findViewById(R.id.main_vimeo);
        dailymotionButton = findViewById(R.id.main_dailymotion);
        allVideoButton = findViewById(R.id.main_allvideo);
        howToButton = findViewById(R.id.howuse);


        // myVideoButton and allVideoButton both open the DownloadListFragment screen; only
        // allVideoButton also tries to show the interstitial.
        myVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video_start.this.startActivity(new Intent(Video_start.this, DownloadListFragment.class));
            }
        });

        ImageView imageView = findViewById(R.id.serch_video);

        allVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video_start.this.startActivity(new Intent(Video_start.this, DownloadListFragment.class));
                // The new screen is started first, and then the ad is shown if it is loaded;
                // otherwise only a log line is written.
                showInterstitial();
            }
        });
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video_start.this.startActivity(new Intent(Video_start.this, FBdata.class));
                showInterstitial();
            }
        });


        // The insta, vimeo and how-to buttons open their screens without trying the interstitial.
        instaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video_start.this.startActivity(new Intent(Video_start.this, InstaActivity.class));
            }
        });


        dailymotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video_start.this.startActivity(new Intent(Video_start.this, DaillyActivity.class));
                showInterstitial();
            }
        });
        vimeoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video_start.this.startActivity(new Intent(Video_start.this, VimActivity.class));
            }
        });
        howToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video_start.this.startActivity(new Intent(Video_start.this, HowToUse.class));
            }
        });
    }

    // Load a fresh interstitial each time the screen resumes
    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitial();
    }
}
