/*
 * Lists the recipes of one user, whose id comes from the launching intent, by feeding names,
 * recipe data and bitmaps into a MyReciptList adapter. onCreate wires the views and navigation
 * icons, starts the request through ConnectRecipt, then polls on background threads until the
 * status reports ready or failed. On success the list replaces the progress bar; on failure PageSG
 * is opened.
 */
package fensavio.niuniagotuje;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PageMyRecipts extends Activity {

	private ListView lv01;
	private MemoryUser memoryUser;
	private int userId;
	private Navigation navigation;
	private ImageView imv01;
	private String[] createRecipts;
	private String[] updateRecipts;
	private ConnectRecipt connectRecipt;
	private MyRecipts[] sourceRecipts;
	private Bitmap[] sourceBitmap;
	private String[] nameRecipts;
	private int[] idRecipts;
	private ImageView imv02;
	private ProgressBar progb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_my_recipts);
		Intent intent = getIntent();
		// setElements runs before navigation is assigned, but its listeners read navigation only
		// when clicked, and by then onCreate has set it.
		setElements();
		userId = intent.getIntExtra("userId", 0);
		navigation = new Navigation(this);

		memoryUser = new MemoryUser(this);

		connectRecipt = new ConnectRecipt();
		connectRecipt.getUserRecipts(userId);
		runGetData();

	}

	private void printRecipts() {
		// nameRecipts is built parallel to sourceRecipts, so position i holds recipe i's name; the
		// adapter receives all three arrays.
		nameRecipts = new String[sourceRecipts.length];
		for (int i = 0; i < sourceRecipts.length; i++) {
			nameRecipts[i] = sourceRecipts[i].name;
		}
		MyReciptList mrl = new MyReciptList(this, nameRecipts, sourceRecipts,
				sourceBitmap);

		runList(lv01, mrl);
	}

	private void runList(final ListView li, final ArrayAdapter<String> value) {

		// printRecipts is called from the polling thread, so setting the adapter and swapping
		// visibility are posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				li.setAdapter(value);
				progb.setVisibility(View.GONE);
				lv01.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setElements() {

		lv01 = findViewById(R.id.listView);

		imv01 = findViewById(R.id.imageView103);
		imv01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				navigation.runFind();
			}
		});
		imv02 = findViewById(R.id.imageView104);
		imv02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				navigation.runUser();
			}
		});

		progb = findViewById(R.id.progressBar6);
	}

	// Polls every 200 ms: 2 means the recipes are loaded, 1 means loading failed
	private void runGetData() {
		new Thread() {
			public void run() {
				try {
					// Each poll waits before checking, so the first status read comes 200 ms after
					// the request starts; any other status starts a new thread for the next poll.
					sleep(200);
					if (connectRecipt.getInfoUserRecipt() == 2) {
						sourceRecipts = connectRecipt.getRecipts();
						sourceBitmap = connectRecipt.getBitmapsRecipt();
						printRecipts();
					} else if (connectRecipt.getInfoUserRecipt() == 1) {
						falseAndGoToSG();
					} else {
						runGetData();
					}
				} catch (Exception e) {

				}
			}
		}.start();
	}

	private void falseAndGoToSG() {
		Intent i = new Intent(this, PageSG.class);
		i.putExtra("command", Integer.MAX_VALUE - 3);
		startActivity(i);
	}

}
