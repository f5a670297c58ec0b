/*
 * Shows recipe search results from the server as a vertical list of cards, each with an image and
 * a quoted name that open the recipe screen. onCreate reads the search type, kind and query from
 * the launching intent, starts the server request, then hands off to a background polling loop.
 * When the images are ready, the results and bitmaps are turned into views on the UI thread. When
 * the server reports no match, a message is shown and PageSG opens three seconds later. The
 * progress bar, message view and container layout are shared between worker threads and UI-thread
 * runnables.
 */
package fensavio.niuniagotuje;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class PageFind extends Activity {

	/**
	 * rec is the list returned by getFindRecipt, and bitmap holds the images fetched once
	 * checkIsRimg reports them; makeElements pairs the two by position.
	 */
	ArrayList<FindRecipt> rec;
	Bitmap[] bitmap;
	private String reType = "";
	private String reKind = "";
	private String reQuer = "";
	ConnectMainServer connectServer;
	private Typeface tf;
	private boolean getData;
	private ProgressBar progresb1;
	TextView tvi;
	LinearLayout ll;
	Navigation navi;
	MemoryUser memoryUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_find);
		Intent intent = getIntent();
		// Type and kind arrive as ints, defaulting to 0 when absent, and are sent to the server as
		// strings; the query stays null if its extra is missing.
		reType = Integer.toString(intent.getIntExtra("fType", 0));
		reKind = Integer.toString(intent.getIntExtra("fKind", 0));
		reQuer = intent.getStringExtra("fQuer");

		tf = Typeface.createFromAsset(getAssets(),
				"fonts/graviolasoftmediumitalic2.ttf");

		ll = findViewById(R.id.linearLayout1);

		navi = new Navigation(this);
		memoryUser = new MemoryUser(this);

		progresb1 = findViewById(R.id.progressBar);
		tvi = findViewById(R.id.textView61);
		tvi.setTypeface(tf);

		connectServer = new ConnectMainServer();
		// The request is started first, then checkIsData does its checks off the UI thread so
		// onCreate returns without waiting.
		rec = connectServer.getFindRecipt(reType, reKind, reQuer);
		getData = false;
		checkIsData(this);
	}

	// Polls the server every 100 ms until the results or a "not found" answer arrive
	private void checkIsData(final Context context) {
		// Each poll runs in its own new thread; after the 100 ms sleep it calls checkIsData again,
		// which starts the next thread rather than looping in this one.
		new Thread() {
			@Override
			public void run() {
				if (connectServer.checkIsRimg()) {
					// Both UI updates on this branch go through runOnUiThread because this code
					// runs on the polling thread.
					pbOff();
					bitmap = connectServer.getReciptsBitmaps();
					makeElements(context);
				} else if (connectServer.checkIsFindFalse()) {
					noFndRecipt();
				} else {
					try {
						sleep(100);
						checkIsData(context);
					} catch (Exception e) {

					}
				}
			}
		}.start();
	}

	/**
	 * The progress bar is hidden and the not-found text shown, then a separate thread waits three
	 * seconds and opens PageSG with command 0, leaving time to read the message.
	 */
	private void noFndRecipt() {
		pbOff();
		badInfo();
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
					goToSGe();
				} catch (Exception e) {

				}
			}
		}.start();
	}

	private void pbOff() {
		runOnUiThread(new Runnable() {
			public void run() {
				progresb1.setVisibility(View.GONE);
			}
		});
	}

	private void badInfo() {
		runOnUiThread(new Runnable() {
			public void run() {
				tvi.setVisibility(View.VISIBLE);
			}
		});
	}

	private void goToSGe() {
		Intent i = new Intent(this, PageSG.class);
		i.putExtra("command", 0);
		startActivity(i);
	}

	/**
	 * One card is appended to ll per result, in rec order: a full-width frame holding a 300 dp
	 * beige frame, which holds a vertical layout of an image frame and the name text.
	 */
	private void makeElements(final Context context) {
		runOnUiThread(new Runnable() {
			public void run() {
				// c counts cards built so far and selects bitmap[c], so the n-th recipe in rec
				// gets the n-th bitmap; it advances only after a card is fully built.
				int c = 0;
				for (FindRecipt r : rec) {
					try {
						// idsR is captured as final so both click listeners can pass this recipe's
						// id to Recipts as the "rid" extra.
						final String idsR = r.ids;

						// MAIN FRAMELAYOUT
						FrameLayout f0 = new FrameLayout(
								context);
						FrameLayout.LayoutParams par0 = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						f0.setLayoutParams(par0);
						ll.addView(f0);

						FrameLayout fl = new FrameLayout(
								context);
						FrameLayout.LayoutParams parl = new FrameLayout.LayoutParams(
								dpToPx(300),
								FrameLayout.LayoutParams.MATCH_PARENT);
						// Centres the 300 dp card.
						parl.gravity = Gravity.CENTER_HORIZONTAL;
						parl.setMargins(0, dpToPx(15), 0, 0);
						fl.setLayoutParams(parl);
						fl.setBackgroundColor(Color.parseColor("#F6EEE3"));
						fl.setPadding(dpToPx(10), dpToPx(10), dpToPx(10),
								dpToPx(10));
						f0.addView(fl);

						LinearLayout lll = new LinearLayout(
								context);
						FrameLayout.LayoutParams parlll = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						parlll.gravity = Gravity.CENTER_HORIZONTAL;
						lll.setLayoutParams(parlll);
						lll.setOrientation(LinearLayout.VERTICAL);
						fl.addView(lll);

						FrameLayout f2 = new FrameLayout(
								context);
						FrameLayout.LayoutParams par2 = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						par2.gravity = Gravity.CENTER_HORIZONTAL;
						par2.setMargins(dpToPx(10), dpToPx(10), dpToPx(10),
								dpToPx(10));
						f2.setLayoutParams(par2);
						lll.addView(f2);

						ImageView iv = new ImageView(
								context);
						FrameLayout.LayoutParams pariv = new FrameLayout.LayoutParams(
								dpToPx(280), dpToPx(200));
						iv.setLayoutParams(pariv);
						iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
						iv.setImageBitmap(bitmap[c]);
						iv.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent i = new Intent(context,
										Recipts.class);
								i.putExtra("rid", idsR);
								startActivity(i);
							}
						});
						f2.addView(iv);

						TextView tv = new TextView(context);
						FrameLayout.LayoutParams partv = new FrameLayout.LayoutParams(
								dpToPx(280),
								FrameLayout.LayoutParams.MATCH_PARENT);
						tv.setLayoutParams(partv);
						tv.setTextColor(Color.parseColor("#000000"));
						tv.setPadding(dpToPx(10), dpToPx(10), dpToPx(10),
								dpToPx(10));
						tv.setTextSize(18);
						tv.setGravity(Gravity.CENTER);
						tv.setText("\"" + r.name + "\"");
						tv.setTypeface(tf);
						tv.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent i = new Intent(context,
										Recipts.class);
								i.putExtra("rid", idsR);
								startActivity(i);
							}
						});
						lll.addView(tv);

						c++;
					} catch (Exception e) {
					}
				}
			}
		});
	}

	// CONVERTED DP TO PX
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = PageFind.this.getResources()
				.getDisplayMetrics();
		// Scales by the horizontal physical dpi over the 160 dpi baseline and rounds to the
		// nearest pixel, e.g. 300 dp with xdpi 320 gives 300 * 2 = 600 px.
		return Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Click handlers that forward to the shared Navigation helper.
	 */
	public void runFind(View v) {
		navi.runFind();
	}

	public void runUser(View v) {
		navi.runUser();
	}

}
