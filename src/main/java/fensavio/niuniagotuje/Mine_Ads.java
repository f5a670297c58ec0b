/*
 * Shows an interstitial ad and then moves on to PageSG. onCreate starts the ad load and attaches a
 * listener. The listener shows the ad as soon as it loads. Closing the ad, or a failed load, calls
 * startg, which opens PageSG and finishes this activity.
 */
package fensavio.niuniagotuje;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Mine_Ads  extends Activity {
    private Typeface typeface;
    private TextView tv;

    private TextView tv2;
    private TextView tv3;

    InterstitialAd mInterstitialAd;

    Boolean onAds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_ads);
        onAds=false;

        typeface = Typeface.createFromAsset(getAssets(), "fonts/graviolasoftmediumitalic2.ttf");
        tv=findViewById(R.id.textView64);

        tv3=findViewById(R.id.textView66);

        //check ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();


        // Closing the shown ad and failing to load both end in startg, so the user moves on
        // whether or not an ad appears.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();


            }
            @Override
            public void onAdClosed() {
                startg();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                // The error code reported by the ad library is logged, and the screen then
                // advances as it would after a closed ad.
                Log.d("mymes", "Wykryto AdBlocka!! ec:" + Integer.toString(i));
                startg();
            }
        });

    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        onAds=true;
    }


    public void startg(){

        Intent i = new Intent(this,PageSG.class);
        startActivity(i);

        // Finishing removes this screen from the back stack, so pressing back in PageSG does not
        // return here.
        finish();
    }



    /**
     * Back is ignored, so this screen can only be left through startg.
     */
    @Override
    public void onBackPressed(){
    }
}
