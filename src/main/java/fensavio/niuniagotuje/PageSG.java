/*
 * Shows up to eighteen suggested recipe tiles, each with a title, a picture and a tap target that
 * opens the recipe. onCreate binds the views, asks ConnectMainServer to fetch the suggestions, and
 * starts a background polling chain. The chain re-reads the server's results every few
 * milliseconds until every picture has arrived, then hides the spinner and fills the tiles through
 * runOnUiThread. Along the way the intent's "command" value picks a one-off message, ads are
 * requested only for a new, unknown user, and onDestroy clears saved data unless memoryUser says
 * it should be kept.
 */
package fensavio.niuniagotuje;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class PageSG extends Activity {

    /**
     * userID comes from the intent (0 when absent) and is reset to 0 by the sign-out style
     * commands in ifAddUser.
     */
    private int userID, checkUser;
    /**
     * Read from the intent's "command" extra with a default of 0, which matches no branch in
     * ifAddUser, so no message is shown.
     */
    private int comIntentId;
    private Typeface typeFace;
    private ProgressBar progresb1;
    private TextView tv01, tv02, tv03, tv04, tv05, tv06, tv07, tv08, tv09;
    private TextView tv10, tv11, tv12, tv13, tv14, tv15, tv16, tv17, tv18;
    private ImageView iv01, iv02, iv03, iv04, iv05, iv06, iv07, iv08, iv09;
    private ImageView iv10, iv11, iv12, iv13, iv14, iv15, iv16, iv17, iv18;
    private FrameLayout fv01, fv02, fv03, fv04, fv05, fv06, fv07, fv08, fv09;
    private FrameLayout fv10, fv11, fv12, fv13, fv14, fv15, fv16, fv17, fv18;
    private FrameLayout fads;
    private Spinner sp1, sp2;
    private User user;
    /**
     * Written by the background polling thread and read later by the tap handlers on the UI
     * thread; its name_n and reciptsid_n fields pair with tile n.
     */
    private SgRecipts rec;
    MemoryUser memoryUser;
    FirstMmory firstMemory;
    AdView adView;
    Navigation navi;
    /**
     * Set to true only by requestAdd, after the ad load has been issued.
     */
    Boolean onAds;
    private String[] rType = {"Wybierz typ", "Śniadanie", "Obiad", "Kolacja", "Desery",
            "Przekąski", "Lunch", "Napoje", "Zupy", "Ciasta", "Inny"};
    private String[] rkind = {"Rodzaj kuchni", "Polska", "Włoska", "Francuska", "Grecka", "Hiszpańska",
            "Angielska", "Węgierska","Niemiecka","USA", "Bałkańska", "Śródziemnomorska",
            "Meksykańska","Hinduska", "Chińska", "Wietnamska", "Japońska",
            "Rosyjska","Perska", "Inna"};
    private int fType = 0, fKind = 0;
    private String fQuer = "";
    private ArrayAdapter<String> typeAdapter;
    private ArrayAdapter<String> kindAdapter;
    private ConnectMainServer connectServer;
    private UserConnect userConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_sg);
        Intent intent = getIntent();
        userID = intent.getIntExtra("userID",0);
        comIntentId = intent.getIntExtra("command",0);
        // The font must be loaded before enableComponents, because that method applies it to every
        // title as it binds them.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/graviolasoftmediumitalic2.ttf");
        enableComponents();
        // connectServer must exist before vievRecipts starts the thread, since the Runnable calls
        // it on its first pass.
        connectServer = new ConnectMainServer();
        connectServer.sgRecipts();
        // Assigned before the polling thread starts, so pbOff always finds the bar.
        progresb1 = findViewById(R.id.progressBar2);
        vievRecipts();
        userConnect = new UserConnect();
        // The result is stored, but nothing in this class reads it again.
        checkUser = userConnect.checkUser();
        navi = new Navigation(this);
        memoryUser = new MemoryUser(this);
        firstMemory = new FirstMmory(this);
        onAds = false;
        // Ads run only when firstMemory.isfR() is false and no user id is stored (getId() == 0);
        // every other case leaves the ad frame as the layout defines it.
        if(!firstMemory.isfR() && memoryUser.getId() == 0 ) {
            runnAds();
        }
        // Called last because its messages need navi and memoryUser, which are created just above.
        ifAddUser();
    }
/**
 *    Włącza rekalmy
 */
    private void runnAds() {
        // Reset first; requestAdd sets it back to true once the load has been issued.
        onAds = false;
        // The Mobile Ads library is initialised with the application context, not the activity, so
        // it is not tied to this screen's lifetime.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adView);

        // Both callbacks only log; a failed load leaves the ad frame visible but empty.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(){
                Log.d("mymes", "Load Ads!! " );
            }
            @Override
            public void onAdFailedToLoad(int errorCode){
                Log.d("mymes", "Wykryto AdBlocka!! ec:" + Integer.toString(errorCode));
            }
        });
        requestAdd();
    }

    private void requestAdd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad frame is made visible before loadAd so the banner has a shown container to render
        // into.
        fads.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
        onAds = true;
    }
/**
 *   Komunikat zależny od polecenia przekazanego w intencji
 */
    private void ifAddUser (){
        // The checks are independent ifs, but the codes are distinct, so at most one message
        // fires; any other code, including the default 0, shows nothing.
        if (comIntentId == 1) { navi.vievMessage(getString(R.string.registery_ok)); }
        if (comIntentId == 2) { navi.vievMessage(getString(R.string.Sg_mess_welcome) + " " + memoryUser.getLogin() + "!"); }
        if (comIntentId == 3) { navi.vievMessage(getString(R.string.Sg_mess_add_recipt)); }
        if (comIntentId == 4) { navi.vievMessage(getString(R.string. Sg_mess_del_recipt)); }
        if (comIntentId == 5) { navi.vievMessage(getString(R.string. Sg_mess_chan_recipt)); }
        // Code 6 and the three codes from Integer.MAX_VALUE down to MAX_VALUE-2 (2147483647,
        // 2147483646, 2147483645) drop the user: userID becomes 0 and navi clears saved data
        // before the message.
        if (comIntentId == 6) { userID = 0; navi.clearSaveData(); navi.vievMessage(getString(R.string.Sg_mess_chan_user));}
        if (comIntentId == Integer.MAX_VALUE) { userID = 0; navi.clearSaveData(); navi.vievMessage(getString(R.string.Sg_mess_wrong_password)); }
        if (comIntentId == Integer.MAX_VALUE-1) { userID = 0; navi.clearSaveData(); navi.vievMessage(getString(R.string.Sg_mess_no_end_registery)); }
        if (comIntentId == Integer.MAX_VALUE-2) {userID = 0; navi.clearSaveData(); navi.vievMessage(getString(R.string.Sg_mess_account_delete)); }
        // MAX_VALUE-3 (2147483644) only shows a message and keeps the current user and saved data.
        if (comIntentId == Integer.MAX_VALUE-3) { navi.vievMessage(getString(R.string.Sg_mess_account_dont_have_recipts)); }
    }

    /**
     * Layout click handlers that hand navigation to the shared Navigation helper.
     */
    public void runFind(View v) { navi.runFind(); }
    public void runUser(View v) { navi.runUser(); }
/**
 *   Wiąże widoki z układu
 */

    public void enableComponents(){
        // Tile n uses frameLayout(n-1), textView(n+1) and imageView(n+2); for example, tile 1 is
        // frameLayout, textView2 and imageView3. The offsets must be kept if the layout is
        // renumbered.
        fv01 = findViewById(R.id.frameLayout);
        tv01 = findViewById(R.id.textView2);
        tv01.setTypeface(typeFace);
        iv01 = findViewById(R.id.imageView3);

        fv02 =findViewById(R.id.frameLayout1);
        tv02 = findViewById(R.id.textView3);
        tv02.setTypeface(typeFace);
        iv02 = findViewById(R.id.imageView4);

        fv03 = findViewById(R.id.frameLayout2);
        tv03 = findViewById(R.id.textView4);
        tv03.setTypeface(typeFace);
        iv03 = findViewById(R.id.imageView5);

        fv04 = findViewById(R.id.frameLayout3);
        tv04 = findViewById(R.id.textView5);
        tv04.setTypeface(typeFace);
        iv04 = findViewById(R.id.imageView6);

        fv05 = findViewById(R.id.frameLayout4);
        tv05 = findViewById(R.id.textView6);
        tv05.setTypeface(typeFace);
        iv05 = findViewById(R.id.imageView7);

        fv06 =findViewById(R.id.frameLayout5);
        tv06 = findViewById(R.id.textView7);
        tv06.setTypeface(typeFace);
        iv06 = findViewById(R.id.imageView8);

        fv07 = findViewById(R.id.frameLayout6);
        tv07 = findViewById(R.id.textView8);
        tv07.setTypeface(typeFace);
        iv07 = findViewById(R.id.imageView9);

        fv08 = findViewById(R.id.frameLayout7);
        tv08 = findViewById(R.id.textView9);
        tv08.setTypeface(typeFace);
        iv08 = findViewById(R.id.imageView10);

        fv09 = findViewById(R.id.frameLayout8);
        tv09 = findViewById(R.id.textView10);
        tv09.setTypeface(typeFace);
        iv09 = findViewById(R.id.imageView11);

        fv10 =findViewById(R.id.frameLayout9);
        tv10 = findViewById(R.id.textView11);
        tv10.setTypeface(typeFace);
        iv10 = findViewById(R.id.imageView12);

        fv11 = findViewById(R.id.frameLayout10);
        tv11 = findViewById(R.id.textView12);
        tv11.setTypeface(typeFace);
        iv11 = findViewById(R.id.imageView13);

        fv12 = findViewById(R.id.frameLayout11);
        tv12 = findViewById(R.id.textView13);
        tv12.setTypeface(typeFace);
        iv12 = findViewById(R.id.imageView14);

        fv13 = findViewById(R.id.frameLayout12);
        tv13 = findViewById(R.id.textView14);
        tv13.setTypeface(typeFace);
        iv13 = findViewById(R.id.imageView15);

        fv14 =findViewById(R.id.frameLayout13);
        tv14 = findViewById(R.id.textView15);
        tv14.setTypeface(typeFace);
        iv14 = findViewById(R.id.imageView16);

        fv15 = findViewById(R.id.frameLayout14);
        tv15 = findViewById(R.id.textView16);
        tv15.setTypeface(typeFace);
        iv15 = findViewById(R.id.imageView17);

        fv16 = findViewById(R.id.frameLayout15);
        tv16 = findViewById(R.id.textView17);
        tv16.setTypeface(typeFace);
        iv16 = findViewById(R.id.imageView18);

        fv17 = findViewById(R.id.frameLayout16);
        tv17 = findViewById(R.id.textView18);
        tv17.setTypeface(typeFace);
        iv17 = findViewById(R.id.imageView19);

        fv18 = findViewById(R.id.frameLayout17);
        tv18 = findViewById(R.id.textView19);
        tv18.setTypeface(typeFace);
        iv18 = findViewById(R.id.imageView20);
        // Container for the banner; requestAdd makes it visible.
        fads = findViewById(R.id.frameLayoutsSgAds);



    }

    // Pobieranie przepisów w tle; ponawiane, dopóki nie dotrą wszystkie obrazki
    public void vievRecipts() {
        // A new thread is created on every call, because the Runnable calls vievRecipts again
        // while data is still missing. The result is a chain of short-lived threads, one after
        // another, rather than one looping thread.
        Thread t1 = new Thread(recipts, "Recipts");
        t1.start();

    }

    private Runnable recipts = new Runnable()
    {
        @Override
        public void run()
        {
            try {

                // Each pass sleeps 10 ms, reads the current recipes, then starts a fresh thread if
                // checkIsAllImg is still false. There is no retry limit: polling goes on until
                // every download has ended, or the screen is destroyed.
                Thread.sleep(10);
                // Read on every pass, so rec always holds the latest snapshot by the time the
                // pictures are complete.
                rec = connectServer.checkSgRecipts();
                // The isDestroyed check ends the chain once the activity is gone; otherwise
                // polling would continue after the screen closes.
                if(!connectServer.checkIsAllImg()) { if(!isDestroyed()) vievRecipts(); } else {
                    // The spinner is hidden and the tiles are filled only when the last picture is
                    // reported present.
                    pbOff();
                    setValueRecipts();
                }
            } catch (Exception e) { }

        }
    };

    /**
     * Runs from the background thread, so the visibility change is posted to the UI thread.
     */
    private void pbOff(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               progresb1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the polling thread; each change is posted through a runOnUiThread helper, and the
     * posts run in the order they are made. Bitmaps are read at indexes 1 to 18 so that slot n
     * matches name_n; index 0 is never read.
     */
    public void setValueRecipts (){
        tSetText(tv01,rec.name_1);
        tSetImage(iv01, connectServer.getBitmaps()[1]);
        // The title and image are set even when name_1 is null, in which case the text becomes the
        // quoted word null, but the frame is made visible only for a non-null name. Empty
        // suggestion slots therefore stay as the layout left them.
        if(rec.name_1!=null){tSetVisableFrame(fv01);}

        tSetText(tv02,rec.name_2);
        tSetImage(iv02, connectServer.getBitmaps()[2]);
        if(rec.name_2!=null){tSetVisableFrame(fv02); }

        tSetText(tv03,rec.name_3);
        tSetImage(iv03, connectServer.getBitmaps()[3]);
        if(rec.name_3!=null){tSetVisableFrame(fv03); }

        tSetText(tv04,rec.name_4);
        tSetImage(iv04, connectServer.getBitmaps()[4]);
        if(rec.name_4!=null){tSetVisableFrame(fv04); }

        tSetText(tv05,rec.name_5);
        tSetImage(iv05, connectServer.getBitmaps()[5]);
        if(rec.name_5!=null){tSetVisableFrame(fv05); }

        tSetText(tv06,rec.name_6);
        tSetImage(iv06, connectServer.getBitmaps()[6]);
        if(rec.name_6!=null){tSetVisableFrame(fv06); }

        tSetText(tv07,rec.name_7);
        tSetImage(iv07, connectServer.getBitmaps()[7]);
        if(rec.name_7!=null){tSetVisableFrame(fv07); }

        tSetText(tv08,rec.name_8);
        tSetImage(iv08, connectServer.getBitmaps()[8]);
        if(rec.name_8!=null){tSetVisableFrame(fv08); }

        tSetText(tv09,rec.name_9);
        tSetImage(iv09, connectServer.getBitmaps()[9]);
        if(rec.name_9!=null){tSetVisableFrame(fv09); }

        tSetText(tv10,rec.name_10);
        tSetImage(iv10, connectServer.getBitmaps()[10]);
        if(rec.name_10!=null){tSetVisableFrame(fv10); }

        tSetText(tv11,rec.name_11);
        tSetImage(iv11, connectServer.getBitmaps()[11]);
        if(rec.name_11!=null){tSetVisableFrame(fv11); }

        tSetText(tv12,rec.name_12);
        tSetImage(iv12, connectServer.getBitmaps()[12]);
        if(rec.name_12!=null){tSetVisableFrame(fv12); }

        tSetText(tv13,rec.name_13);
        tSetImage(iv13, connectServer.getBitmaps()[13]);
        if(rec.name_13!=null){tSetVisableFrame(fv13); }

        tSetText(tv14,rec.name_14);
        tSetImage(iv14, connectServer.getBitmaps()[14]);
        if(rec.name_14!=null){tSetVisableFrame(fv14); }

        tSetText(tv15,rec.name_15);
        tSetImage(iv15, connectServer.getBitmaps()[15]);
        if(rec.name_15!=null){tSetVisableFrame(fv15); }

        tSetText(tv16,rec.name_16);
        tSetImage(iv16, connectServer.getBitmaps()[16]);
        if(rec.name_16!=null){tSetVisableFrame(fv16); }

        tSetText(tv17,rec.name_17);
        tSetImage(iv17, connectServer.getBitmaps()[17]);
        if(rec.name_17!=null){tSetVisableFrame(fv17); }

        tSetText(tv18,rec.name_18);
        tSetImage(iv18, connectServer.getBitmaps()[18]);
        // The same text, image and visibility pattern as the seventeen tiles above; with fewer
        // than eighteen suggestions, the trailing frames are never shown.
        if(rec.name_18!=null){tSetVisableFrame(fv18); }
    }

    /**
     * The parameter is final so the posted Runnable can capture it; the same applies to the two
     * helpers below.
     */
    private void tSetVisableFrame(final FrameLayout frame){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frame.setVisibility(View.VISIBLE);
            }
        });
    }

    private void tSetText(final TextView text, final String value){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Wraps the recipe name in double quotes, so "Pierogi" is displayed as
                // "\"Pierogi\"".
                text.setText("\"" + value + "\"");
            }
        });
    }

    private void tSetImage(final ImageView images, final Bitmap value){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null bitmap clears the image view rather than leaving an old picture.
                images.setImageBitmap(value);
            }
        });
    }

/**
 *    Wywołuje przepisy ze sugerowanych
 */

    public void goRecipFromSg01(View v) {
        // Each tile handler opens the Recipts activity with the tile's recipe id under the key
        // "rid"; the id comes from rec, which the polling thread fills.
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_1);
        startActivity(i1);
    }

    /**
     * Same as tile 1, reading reciptsid_2; handlers 3 through 18 follow this pattern with their
     * own index.
     */
    public void goRecipFromSg02(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_2);
        startActivity(i1);
    }

    public void goRecipFromSg03(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_3);
        startActivity(i1);
    }

    public void goRecipFromSg04(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_4);
        startActivity(i1);
    }

    public void goRecipFromSg05(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_5);
        startActivity(i1);
    }

    public void goRecipFromSg06(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_6);
        startActivity(i1);
    }

    public void goRecipFromSg07(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_7);
        startActivity(i1);
    }

    public void goRecipFromSg08(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_8);
        startActivity(i1);
    }

    public void goRecipFromSg09(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_9);
        startActivity(i1);
    }

    public void goRecipFromSg10(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_10);
        startActivity(i1);
    }

    public void goRecipFromSg11(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_11);
        startActivity(i1);
    }

    public void goRecipFromSg12(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_12);
        startActivity(i1);
    }

    public void goRecipFromSg13(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_13);
        startActivity(i1);
    }

    public void goRecipFromSg14(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_14);
        startActivity(i1);
    }

    public void goRecipFromSg15(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_15);
        startActivity(i1);
    }

    public void goRecipFromSg16(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_16);
        startActivity(i1);
    }

    public void goRecipFromSg17(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_17);
        startActivity(i1);
    }

    /**
     * The last tile handler reads reciptsid_18, matching tile 18 filled in setValueRecipts.
     */
    public void goRecipFromSg18(View v) {
        Intent i1 = new Intent(this, Recipts.class);
        i1.putExtra("rid", rec.reciptsid_18);
        startActivity(i1);
    }

    @Override
    protected void onDestroy() {
        
        // Saved data is cleared on exit unless memoryUser reports that it should be remembered;
        // this is done before super.onDestroy so navi still works against a live activity.
        if(!memoryUser.isMemoryon()){navi.clearSaveData();}
        super .onDestroy();
    }
}
