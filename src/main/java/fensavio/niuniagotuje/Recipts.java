/*
 * Shows one recipe, chosen by the "rid" intent extra, with its step texts, images and comments,
 * and lets a user add comments and delete permitted ones. onCreate binds the views and starts the
 * recipe and comment downloads. vievRecipts then polls on background threads until the recipe is
 * ready, fills the views through the runOnUiThread helpers, and only then polls for comments.
 * Adding or deleting sets a block flag, calls CommentEngine, and polls getAddInfo or getDelInfo
 * every 100 ms. A result of 2 shows a message and restarts the activity through refresh; any other
 * non-zero result clears the flag and shows an error message.
 */
package fensavio.niuniagotuje;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Recipts extends Activity {

    /**
     * Each flag is set when an add or delete request starts and is cleared only on failure. On
     * success the activity is replaced, so the flag never needs resetting.
     */
    private boolean blockDelete,blockAdd;
    private String rId;
    private SingleRecipt rec;
    private ProgressBar progresb1;
    ImageView iv01,iv02,iv03,iv04,iv05,iv06,iv07,iv08,iv09,iv10,iv11;
    LinearLayout lcb,f;
    TextView tv01,tv02,tv03,tv04,tv05,tv06, tv07, tv08, tv09, tv10, tv11, tv12;
    Button addc;
    Typeface typeFace;
    AdView adView;
    /**
     * Set to true by requestAdd right after loadAd is called, not when an ad actually arrives.
     */
    Boolean onAds;
    private FirstMmory fm;
    private FrameLayout fads;

    /**
     * Holds the id from MemoryUser. The value 0 takes the no-user path: adding a comment only
     * shows message 4, and ads may be loaded.
     */
    private int uId;
    MemoryUser mu;
    EditText et1;

    private ConnectMainServer cms;
    CommentEngine ce;
    /**
     * Filled from ConnectMainServer. setData reads indices 1 to 10, and index 0 is not read in
     * this class.
     */
    private Bitmap bit[];
    Navigation navi;
    /**
     * Read from CommentEngine by printComments on a background thread before the views are built
     * on the UI thread.
     */
    Comment comments[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_recipts);

        Intent i = getIntent();
        // The same key is written back by refresh, so a restarted activity reloads the same
        // recipe.
        rId = i.getStringExtra("rid");
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/graviolasoftmediumitalic2.ttf");
        blockDelete=false;
        blockAdd=false;
        navi = new Navigation(this);
        mu = new MemoryUser(this);
        uId = mu.getId();
        
        progresb1=findViewById(R.id.progressBar3);

        tv01=findViewById(R.id.textView20); tv01.setTypeface(typeFace);
        tv02=findViewById(R.id.textView21); tv02.setTypeface(typeFace);
        tv03=findViewById(R.id.textView22); tv03.setTypeface(typeFace);
        tv04=findViewById(R.id.textView23); tv04.setTypeface(typeFace);
        tv05=findViewById(R.id.textView24); tv05.setTypeface(typeFace);
        tv06=findViewById(R.id.textView25); tv06.setTypeface(typeFace);
        tv07=findViewById(R.id.textView26); tv07.setTypeface(typeFace);
        tv08=findViewById(R.id.textView27); tv08.setTypeface(typeFace);
        tv09=findViewById(R.id.textView28); tv09.setTypeface(typeFace);
        tv10=findViewById(R.id.textView29); tv10.setTypeface(typeFace);
        tv11=findViewById(R.id.textView30); tv11.setTypeface(typeFace);

        iv01=findViewById(R.id.imageView22);
        iv02=findViewById(R.id.imageView23);
        iv03=findViewById(R.id.imageView24);
        iv04=findViewById(R.id.imageView25);
        iv05=findViewById(R.id.imageView26);
        iv06=findViewById(R.id.imageView27);
        iv07=findViewById(R.id.imageView28);
        iv08=findViewById(R.id.imageView29);
        iv09=findViewById(R.id.imageView30);
        iv10=findViewById(R.id.imageView31);

        et1=findViewById(R.id.editText26);
        et1.setTypeface(typeFace);

        lcb=findViewById(R.id.linearLayoutCommentContener);
        f=findViewById(R.id.linearLayoutComment);
        fads=findViewById(R.id.frameLayoutsReciptsAds);

        addc=findViewById(R.id.button38);
        addc.setTypeface(typeFace);

        cms=new ConnectMainServer();
        ce=new CommentEngine();
        // Both downloads are started before vievRecipts begins polling cms.checkIsRimg and
        // ce.isNoComments, so the polls have something to wait on.
        cms.generateSourceScript(rId);
        ce.getComments(rId);

           // The listener reads this final copy, so the id is fixed at the value it had in
           // onCreate.
           final int uids=uId;
        addc.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores further taps while an earlier add is still being polled.
                if (blockAdd==false) {
                    if (uids == 0) {
                        message(4);
                    } else {
                        blockAdd = true;
                        String str = et1.getText().toString();
                        // The id is passed as a decimal string, for example 42 becomes "42".
                        ce.addComments(rId, Integer.toString(uids), str);
                        checkIfCommentsAdd();
                    }
                }
            }
        });

        onAds=false;

        fm=new FirstMmory(this);
        // When the stored flag is true it is cleared and no ads are loaded for this opening.
        // Otherwise ads load only when uId is 0.
        if (fm.isfR() == false){
            if (uId == 0){
                runnAds();
            }
        }
        else{
            fm.setfR(false);
        }

        // Passes the activity as the Context later used to create the comment views.
        vievRecipts(this);
    }

    /**
     * Initializes the ads SDK and attaches a listener that only logs success or the error code,
     * then requests an ad.
     */
    private void runnAds() {

        onAds=false;
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adView2);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("mymes", "Load Ads!! ");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("mymes", "Wykryto AdBlocka!! ec:" + Integer.toString(errorCode));
            }
        });
        requestAdd();
    }

    private void requestAdd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad frame is made visible before the load starts, whether or not an ad is returned.
        fads.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
        onAds=true;
    }

    // Polls on a new thread until the recipe and its images have been downloaded
    private void vievRecipts(final Context context) {
        Thread t=new Thread(){
            public void run(){
                try {
                    sleep(10);
                    // Each miss starts a new thread through recursion rather than looping, giving
                    // a 10 ms pause between checks. Exceptions end the polling silently.
                    if (cms.checkIsRimg() == true) {
                        rec=cms.getRecipts();
                        bit=cms.getReciptsBitmaps();
                        // pbOff and setData post their view changes to the UI thread, because this
                        // code runs on a worker thread.
                        pbOff();
                        setData();
                        // Comment polling starts only after rec is set, because printComments
                        // reads rec.masterid to decide on delete buttons.
                        if (ce.isNoComments()==false)vievComment(context);
                    }
                    else{
                        vievRecipts(context);
                    }
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }

    /**
     * Keeps polling every 10 ms on fresh threads until CommentEngine reports comments are ready.
     * It stops without printing if isNoComments becomes true.
     */
    private void vievComment(final Context context) {
        Thread t=new Thread(){
            public void run(){
                try {
                    sleep(10);
                    if (ce.isNoComments()==false) {
                        if (ce.isComment() == true) {
                            printComments(context);
                        } else {
                            vievComment(context);
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }

    /**
     * Builds one horizontal row per comment. The left column holds the login, the avatar and,
     * where allowed, a delete button; the right column holds the date and the text.
     */
    private void printComments(final Context context){
        comments=ce.getComments();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                f.setVisibility(View.VISIBLE);
                for (Comment c : comments) {
                    // A failure inside one comment is logged and the loop moves on. Views already
                    // added for that comment remain in the layout.
                    try {

                        LinearLayout il=new LinearLayout(context);
                        FrameLayout.LayoutParams parl=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                        parl.gravity=Gravity.CENTER_HORIZONTAL;
                        parl.setMargins(0,dpToPx(15),0,0);
                        il.setLayoutParams(parl);
                        il.setBackgroundColor(Color.parseColor("#F6EEE3"));
                        il.setOrientation(LinearLayout.HORIZONTAL);
                        f.addView(il);

                        LinearLayout il2left=new LinearLayout(context);
                        FrameLayout.LayoutParams parl2left=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                        parl2left.gravity= Gravity.CENTER_HORIZONTAL;
                        parl2left.setMargins(0,0,0,0);
                        il2left.setLayoutParams(parl2left);
                        il2left.setBackgroundColor(Color.parseColor("#F6EEE3"));
                        il2left.setOrientation(LinearLayout.VERTICAL);
                        il.addView(il2left);

                        LinearLayout il2right=new LinearLayout(context);
                        FrameLayout.LayoutParams parl2right=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                        parl2right.gravity=Gravity.CENTER_HORIZONTAL;
                        parl2right.setMargins(0,0,0,0);
                        il2right.setLayoutParams(parl2right);
                        il2right.setBackgroundColor(Color.parseColor("#F6EEE3"));
                        il2right.setOrientation(LinearLayout.VERTICAL);
                        il.addView(il2right);

                        TextView tv1a = new TextView(context);
                        FrameLayout.LayoutParams partv1a = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        tv1a.setLayoutParams(partv1a);
                        tv1a.setTextColor(Color.parseColor("#4b1f07"));
                        tv1a.setTypeface(typeFace);
                        tv1a.setTextSize(10);
                        tv1a.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
                        tv1a.setGravity(Gravity.CENTER);
                        // adddate is yyMMddHHmm..., shown as dd-MM-20yy HH:mm
                        String tima=c.adddate.substring(4,6)+"-"+c.adddate.substring(2,4)+"-20"+c.adddate.substring(0,2)+"r. "+
                                c.adddate.substring(6,8)+":"+c.adddate.substring(8,10);
                        tv1a.setText("\"" + getString(R.string.Comment_when_add) + " "+ tima + "\"");
                        il2right.addView(tv1a);

                        TextView tv1 = new TextView(context);
                        FrameLayout.LayoutParams partv1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        tv1.setLayoutParams(partv1);
                        tv1.setTextColor(Color.parseColor("#4b1f07"));
                        tv1.setTypeface(typeFace);
                        tv1.setTextSize(15);
                        tv1.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
                        tv1.setGravity(Gravity.CENTER);
                        tv1.setText(c.source);
                        il2right.addView(tv1);

                        TextView tv2 = new TextView(context);
                        FrameLayout.LayoutParams partv2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        tv2.setLayoutParams(partv2);
                        tv2.setTextColor(Color.parseColor("#4b1f07"));
                        tv2.setTypeface(typeFace);
                        tv2.setTextSize(18);
                        tv2.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

                        tv2.setGravity(Gravity.CENTER);
                        tv2.setText("\"" + c.useraddlogin+ "\"");
                        il2left.addView(tv2);

                        ImageView iv=new ImageView(context);

                        FrameLayout.LayoutParams pariv=new FrameLayout.LayoutParams(dpToPx(100),FrameLayout.LayoutParams.WRAP_CONTENT);

                        iv.setLayoutParams(pariv);
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Malformed Base64 throws and is caught below. An undecodable image gives
                        // null, which leaves the ImageView empty.
                        iv.setImageBitmap(stringToBitmap(c.useraddpicture));
                        il2left.addView(iv);

                        // Final copies for the delete listener. uids captures uId as it is when
                        // the list is printed.
                        final String cids=c.ids;
                        final String uids=Integer.toString(uId);
                        final String sids=c.script;

                        // A delete button appears only when the current user owns the recipe
                        // (masterid) or wrote this comment. A non-numeric id makes parseInt throw,
                        // which skips this step for the comment.
                        if ((Integer.parseInt(rec.masterid) == uId) || (Integer.parseInt(c.useraddid)==uId)){
                            Button del=new Button(context);

                            FrameLayout.LayoutParams pdel=new FrameLayout.LayoutParams(dpToPx(100),dpToPx(50));

                            del.setLayoutParams(pdel);
                            del.setTypeface(typeFace);
                            del.setTextSize(18);
                            del.setText(getString(R.string.Add_coment_butoom));

                            del.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // blockDelete is one flag shared by every comment's button, so
                                    // only one delete can be in flight at a time.
                                    if (blockDelete == false) {
                                        blockDelete=true;
                                        ce.delComment(sids, uids,cids);
                                        checkIfCommentsDelete();
                                    }
                                }
                            });

                            il2left.addView(del);
                        }

                    } catch (Exception e) {
                        Log.d("mymes", "v1e "+e.getMessage());
                    }

                }

            }
        });



    }

    /**
     * Checks getAddInfo every 100 ms on a new thread. 0 means pending, 2 means added (message 3,
     * then reload), and any other value re-enables adding and shows message 5.
     */
    private void checkIfCommentsAdd() {
        Thread t=new Thread(){
            public void run(){
                try{
                    sleep(100);
                    if (ce.getAddInfo() == 0) {
                        checkIfCommentsAdd();
                    }
                    else if (ce.getAddInfo() == 2) {message(3);refresh();}
                    else{blockAdd=false;message(5);}
                } catch (Exception e) {}
            }
        };t.start();
    }

    /**
     * Same polling scheme for deletion. 0 means pending, 2 triggers message 1 and a reload, and
     * other values re-enable deleting and show message 2.
     */
    private void checkIfCommentsDelete() {
        Thread t=new Thread(){
            public void run(){
                try{
                    sleep(100);
                    if (ce.getDelInfo() == 0) {
                        checkIfCommentsDelete();
                    }
                    else if (ce.getDelInfo() == 2) {message(1);refresh();}
                    else{blockDelete=false;message(2);}
                } catch (Exception e) {}
            }
        };t.start();
    }

    /**
     * Maps codes 1 to 5 to their string resources, and any other code to message 6. It runs on the
     * UI thread because the polling threads call it.
     */
    private void message(final int m) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m==1) navi.vievMessage(getString(R.string.Comment_allert_mes_01));
                else if(m==2) navi.vievMessage(getString(R.string.Comment_allert_mes_02));
                else if(m==3) navi.vievMessage(getString(R.string.Comment_allert_mes_03));
                else if(m==4) navi.vievMessage(getString(R.string.Comment_allert_mes_04));
                else if(m==5) navi.vievMessage(getString(R.string.Comment_allert_mes_05));
                else navi.vievMessage(getString(R.string.Comment_allert_mes_06));

            }
        });

    }

    /**
     * Starts a fresh instance with the same rid and finishes this one, so the recipe and comments
     * are downloaded and drawn again from scratch.
     */
    private void refresh() {
        Intent refresh = new Intent(this, Recipts.class);
        refresh.putExtra("rid",rId);
        startActivity(refresh);
        this.finish();
    }

    private void pbOff(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progresb1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Delegates to Navigation; the View argument is not used.
     */
    public void runFind(View v){
        navi.runFind();
    }

    public void runUser(View v){
        navi.runUser();
    }

    /**
     * Runs on the polling thread, and each setter posts its own UI update. The name, bitmap 1 and
     * ingredient list are set unconditionally. Commas in recipt become line breaks, so "a,b" shows
     * as two lines. Steps 1 to 8 and bitmaps 2 to 10 are shown only when non-null; step9 and
     * step10 are not read here.
     */
    private void setData() {
        tSetText(tv01,rec.name);
        tSetImage(iv01,bit[1]);
        rSetText(tv02,rec.recipt.replaceAll(",","\n"));
        if (bit[2]!=null) tSetImage(iv02,bit[2]);
        if (rec.step1 != null) rSetText(tv03,rec.step1);
        if (bit[3]!=null) tSetImage(iv03,bit[3]);
        if (rec.step2 != null) rSetText(tv04,rec.step2);
        if (bit[4]!=null) tSetImage(iv04,bit[4]);
        if (rec.step3 != null) rSetText(tv05,rec.step3);
        if (bit[5]!=null) tSetImage(iv05,bit[5]);
        if (rec.step4 != null) rSetText(tv06,rec.step4);
        if (bit[6]!=null) tSetImage(iv06,bit[6]);
        if (rec.step5 != null) rSetText(tv07,rec.step5);
        if (bit[7]!=null) tSetImage(iv07,bit[7]);
        if (rec.step6 != null) rSetText(tv08,rec.step6);
        if (bit[8]!=null) tSetImage(iv08,bit[8]);
        if (rec.step7 != null) rSetText(tv09,rec.step7);
        if (bit[9]!=null) tSetImage(iv09,bit[9]);
        if (rec.step8 != null) rSetText(tv10,rec.step8);
        if (bit[10]!=null) tSetImage(iv10,bit[10]);
        // The comment input container becomes visible once the recipe views have been queued.
        tSetVisableFrame(lcb);
    }

    private void tSetVisableFrame(final LinearLayout o) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                o.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Wraps the value in double quotes and does not change visibility. rSetText and tSetImage, by
     * contrast, also make their view visible, so views for missing values stay as the layout left
     * them.
     */
    private void tSetText(final TextView text, final String value) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText("\"" + value + "\"");
            }
        });
    }

    private void rSetText(final TextView text, final String value) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(value);
                text.setVisibility(View.VISIBLE);
            }
        });
    }

    private void tSetImage(final ImageView images, final Bitmap value) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                images.setImageBitmap(value);
                images.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Scales by the horizontal dpi over 160 (DENSITY_DEFAULT). For example, with xdpi 320, 15 dp
     * gives 15 × 2 = 30 px, rounded to the nearest int.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed text,
     * and decodeByteArray returns null when the bytes are not a decodable image.
     */
    public static final Bitmap stringToBitmap(String in){

        byte[] bytes = Base64.decode(in, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }

}
