/*
 * Registration screen that collects a new account's login, names, birth date, gender, avatar,
 * e-mail, optional place fields, password and consent checkboxes, then signs the user up. A save
 * click runs walidData, which stops at the first failing field; if all pass, the form is hidden,
 * UserConnect is asked to check the login and e-mail, and checLoginAndMail polls on background
 * threads until both answers are in. If both are free, runnData starts the avatar upload and
 * getImgRunAddUser polls until sendImage succeeds, then sends the user record and opens PageSG.
 * Every UI change made from those threads goes through runOnUiThread helpers.
 */
package fensavio.niuniagotuje;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PageRegister extends Activity {
	private UserConnect userConnect;
	
	private ImageView iv;
	private ImageView ivf;
	private ImageView ivu;
	private ImageView imv1;
	private ImageView imv2;
	private Button save;
	private Button cancel;
	private Button addphoto;
	private EditText et1;
	private EditText et2;
	private EditText et3;
	private DatePicker dp1;
	private RadioButton rb1;
	private RadioButton rb2;
	private EditText et4;
	private EditText et5;
	private EditText et6;
	private EditText et7;
	private EditText et8;
	private EditText et9;
	private CheckBox cb1;
	private CheckBox cb2;
	private Navigation navi;
	/**
	 * Consent code sent with the new user; "1" means the required box cb2 is unchecked, and
	 * walidData refuses to register while it is "1".
	 */
	private String permision;
	private String gender;
	private Bitmap bitmap;
	private ProgressBar progresb1;
	private ScrollView scv;
	/**
	 * Name of the picked avatar file, set in onActivityResult; walidData treats anything shorter
	 * than two characters as no avatar chosen.
	 */
	private String filename;
	static final int PHOTO_PICKER_ID = 1;  
	private String picturePath;
	private Typeface typeface;
	/**
	 * Built once per screen and passed to both the image upload and addNewUser, so the two
	 * requests share the same value.
	 */
	private String timestamp;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	DateFormat dateFormat;
	Date currentDate;
	/**
	 * Current year as four digits, compared as a string with the DatePicker year in walidData.
	 */
	String dateNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permision="1";
		filename="";
		timestamp=new TimestampGenerator().toString();
		setContentView(R.layout.page_registery);
		userConnect=new UserConnect();
		dateFormat=new SimpleDateFormat("yyyy");
		currentDate= new Date();
		dateNow=dateFormat.format(currentDate);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/graviolasoftmediumitalic2.ttf");
		navi=new Navigation(this);
		createElements();
	}
	
	private void createElements(){
		
		addphoto=findViewById(R.id.button18);
		addphoto.setTypeface(typeface);
		addphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromGalery();
				
			}
		});
		save=findViewById(R.id.button15);
		save.setTypeface(typeface);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The form and navigation images are hidden and the progress bar shown before the
				// server checks start; reVisibleElement restores them if login or e-mail is taken.
				if (walidData()){
					progresb1.setVisibility(View.VISIBLE);
					scv.setVisibility(View.GONE);
					imv1.setVisibility(View.GONE);
					imv2.setVisibility(View.GONE);
					// Answer flags are reset before the new checks so the polling in
					// checLoginAndMail cannot read answers from an earlier attempt.
					userConnect.resetUser();
					userConnect.checkLogin(et1.getText().toString());
					userConnect.checkMail(et4.getText().toString());
					checLoginAndMail();
				}
				
			}
		});
		cancel=findViewById(R.id.button17);
		cancel.setTypeface(typeface);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSGnoReg();
				
			}
		});
		iv=findViewById(R.id.imageView88);
		ivf=findViewById(R.id.imageView80);
		ivu=findViewById(R.id.imageView81);
		dp1=findViewById(R.id.datePicker);
		imv1=findViewById(R.id.imageView80);
		imv2=findViewById(R.id.imageView81);
		rb1=findViewById(R.id.radioButton);
		rb2=findViewById(R.id.radioButton2);
		et1=findViewById(R.id.editText2);
		et1.setTypeface(typeface);
		et2=findViewById(R.id.editText3);
		et2.setTypeface(typeface);
		et3=findViewById(R.id.editText7);
		et3.setTypeface(typeface);
		et4=findViewById(R.id.editText8);
		et4.setTypeface(typeface);
		et5=findViewById(R.id.editText9);
		et5.setTypeface(typeface);
		et6=findViewById(R.id.editText10);
		et6.setTypeface(typeface);
		et7=findViewById(R.id.editText11);
		et7.setTypeface(typeface);
		et8=findViewById(R.id.editText12);
		et8.setTypeface(typeface);
		et9=findViewById(R.id.editText13);
		et9.setTypeface(typeface);
		tv1=findViewById(R.id.textView41);
		tv1.setTypeface(typeface);
		tv2=findViewById(R.id.textView43);
		tv2.setTypeface(typeface);
		tv3=findViewById(R.id.textView44);
		tv3.setTypeface(typeface);
		tv4=findViewById(R.id.textView42);
		tv4.setTypeface(typeface);
		progresb1=findViewById(R.id.progressBar4);
		scv=findViewById(R.id.scrollView5);
		rb1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each radio button clears the other by hand and stores a one-letter code in
				// gender, which is sent as is to addNewUser.
				gender="K";
				rb1.setChecked(true);
				rb2.setChecked(false);
				
			}
		});
		rb1.setTypeface(typeface);
		rb2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gender="M";
				rb1.setChecked(false);
				rb2.setChecked(true);
			}
		});
		rb2.setTypeface(typeface);
		cb1=findViewById(R.id.checkBox2);
		cb1.setTypeface(typeface);
		cb2=findViewById(R.id.checkBox3);
		cb2.setTypeface(typeface);
		
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap turns the current avatar by 270 degrees and keeps the turned bitmap, so
				// four taps bring it back to the start; the same bitmap is later uploaded.
				bitmap=RotateBitmap(bitmap,270f);

				tSetImage(iv,bitmap);
				
			}
		});
		
		ivf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navi.runFind();
				
			}
		});
		ivu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navi.runUser();
				
			}
		});
	}
		
	/**
	 * Polls UserConnect every 100 ms: while either answer is missing it starts a fresh thread for
	 * another try; once both are in, it either proceeds to registration or restores the form with
	 * a message naming which of login and e-mail is taken.
	 */
	private void checLoginAndMail(){	
		new Thread() {
			public void run() {
				try {
					sleep(100);
					if(userConnect.isAnswerLogin() && userConnect.isAnswerMail()){
						if(userConnect.getPermisionLogin() && userConnect.getPermisionMail()){
							runnData();
						}else if(userConnect.getPermisionLogin() && !userConnect.getPermisionMail()){
							reVisibleElement();
							tSetMessAge(getString(R.string.Registery_mail_exist));
						}else if(!userConnect.getPermisionLogin() && userConnect.getPermisionMail()){
							tSetMessAge(getString(R.string.Registery_ligin_exist));
							reVisibleElement();
						}else{
							tSetMessAge(getString(R.string.Registery_login_and_mail_exist));
							reVisibleElement();
						}
					}else{
						checLoginAndMail();
					}
					
				} catch (Exception e) {

				}
			}
		}.start();	
		
	}

	/**
	 * Starts the avatar upload under the login and timestamp, then waits for it before the user
	 * record is sent.
	 */
	private void runnData(){
		userConnect.addImegeToSerwer(timestamp,et1.getText().toString(),bitmap);
		getImgRunAddUser();
	}
	
	/**
	 * Posted to the UI thread because it is called from the polling thread; it undoes the hiding
	 * done by the save click.
	 */
	private void reVisibleElement(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progresb1.setVisibility(View.GONE);
				scv.setVisibility(View.VISIBLE);
				imv1.setVisibility(View.VISIBLE);
				imv2.setVisibility(View.VISIBLE);
				
			}
		});
	}
	
	/**
	 * cb2 unchecked gives "1", as in onCreate, whatever cb1 is; cb2 only gives "2", both give "3".
	 */
	public void changeCheckBox(View v){
		if (cb1.isChecked()&&cb2.isChecked()){
			permision="3";
		}
		if (!cb2.isChecked()){
			permision="1";
		}
		if (!cb1.isChecked()&&cb2.isChecked()){
			permision="2";
		}
	}

	/**
	 * Checks fields in screen order and stops at the first failure, showing one message for that
	 * field only. Login, first and last name must be longer than two characters before Validator
	 * sees them; place fields are checked only when not empty; the password must be longer than
	 * five characters and checkFisN gets both password fields.
	 */
	private boolean walidData() {
		boolean re=true;
		Validator v=new Validator();
		String dateb;
		if(re){
			if(et1.getText().toString().length()>2){
				re=v.checkLogin(et1.getText().toString());
				if(re==false){
					navi.vievMessage(getString(R.string.wrong_login));
				}
			}else{
				re=false;
				navi.vievMessage(getString(R.string.wrong_login_leght));
			}
		}
		if(re){
			if(et2.getText().toString().length()>2){
				re=v.checkPerson(et2.getText().toString());
				if(re==false){
					navi.vievMessage(getString(R.string.wrong_firstName));
				}
			}else{
				re=false;
				navi.vievMessage(getString(R.string.wrong_firstName_leght));
			}
		}
		if(re){
			if(et3.getText().toString().length()>2){
				re=v.checkPerson(et3.getText().toString());
				if(re==false){
					navi.vievMessage(getString(R.string.wrong_lastName));
				}
			}else{
				re=false;
				navi.vievMessage(getString(R.string.wrong_lastName_leght));
			}
		}

		if(re){
			 // Only the birth year is checked: a date picked in the current year is rejected, any
			 // other year passes.
			 dateb=Integer.toString(dp1.getYear());
			 if(dateNow.equals(dateb)){
				 navi.vievMessage(getString(R.string.wrong_birthday));
				 re=false;
			 }else{
				 re=true;
			 }
		}
		if(re){
			// filename stays empty until a gallery image is loaded, so this check fails until an
			// avatar is picked.
			if (filename.length()<2){
				re=false;				
				navi.vievMessage(getString(R.string.empty_avatar));
			}
		}
		if(re){
			re=v.checkMail(et4.getText().toString());
			if(re==false){
				navi.vievMessage(getString(R.string.wrong_mail));
			}
		}

		if(re&&et5.getText().toString().length()>0){
			re=v.checkPerson(et5.getText().toString());
			if(re==false){
				navi.vievMessage(getString(R.string.wrong_country));
			}
		}
		if(re&&et6.getText().toString().length()>0){
			re=v.checkPerson(et6.getText().toString());
			if(re==false){
				navi.vievMessage(getString(R.string.wrong_state));
			}
		}
		if(re&&et7.getText().toString().length()>0){
			re=v.checkPerson(et7.getText().toString());
			if(re==false){
				navi.vievMessage(getString(R.string.wrong_country));
			}
		}
		if(re){
			// A five-character password fails here with the length message before Validator is
			// reached.
			if(et8.getText().toString().length()>5){
				re=v.checkFisN(et8.getText().toString(),et9.getText().toString());
				if(re==false){
					navi.vievMessage(getString(R.string.wrong_reply_password));
				}
			}else{
				re=false;
				navi.vievMessage(getString(R.string.wrong_password));
			}
		}
		// Runs last, so consent is reported only when every field above passed.
		if(re&&permision.equals("1")){
			re=false;
			navi.vievMessage(getString(R.string.wrong_agree));
		}
		return re;
	}

	
	/**
	 * Polls sendImage every 200 ms, retrying on a new thread until it returns true; only then is
	 * the user record sent and PageSG opened, so no account is created before the avatar upload
	 * succeeds.
	 */
	public void getImgRunAddUser() {
		new Thread() {
			public void run() {
				try {
					sleep(200);
					if (userConnect.sendImage()){
						// DatePicker months start at zero, so one is added and single digits are
						// zero-padded, as are days: day 7 of the third month in year Y gives Y +
						// "03" + "07", an eight-character yyyyMMdd string.
						int mo=dp1.getMonth();
						String uYer=Integer.toString(dp1.getYear());
						String uMon;
						mo++;
						if(mo<10){
							uMon="0"+Integer.toString(mo);
						}else{
							uMon= Integer.toString(mo);
						}
						String uDay;
						if(dp1.getDayOfMonth()<10){
							uDay="0"+Integer.toString(dp1.getDayOfMonth());
						}else{
							uDay=Integer.toString(dp1.getDayOfMonth());
						}
						String dateb=uYer+uMon+uDay;
						// The avatar name sent is the login plus "avatar.png", not the picked
						// file's name; the password from et8 is sent, et9 having served only for
						// the match check.
						userConnect.addNewUser(timestamp,et1.getText().toString(),et2.getText().toString(),et3.getText().toString(),et1.getText().toString()+"avatar.png",gender,dateb,et4.getText().toString(),et5.getText().toString(),et6.getText().toString(),et7.getText().toString(),et8.getText().toString(),permision);
						goToSG();
					}else{
						getImgRunAddUser();
					}
					
				} catch (InterruptedException e) {

				}
			}
		}.start();
	}

	private void goToSGnoReg(){
		Intent i=new Intent(this,PageSG.class);
		startActivity(i);
	}
	private void goToSG(){//komunikat o rejestracji
		Intent i=new Intent(this,PageSG.class);
		// command 1 tells PageSG it was opened after a registration, while goToSGnoReg opens it
		// without this extra.
		i.putExtra("command", 1);
		startActivity(i);
	}
	private void getImageFromCamera()
	{
		// The camera writes its photo to temp.jpg in external storage under the same request code
		// as the gallery pick.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		i.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"temp.jpg")));                               
		startActivityForResult(i, PHOTO_PICKER_ID);
	}
	private void getImageFromGalery()                       
	{                                                       
		// The picked image's content URI comes back in onActivityResult under PHOTO_PICKER_ID.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");                     		                                            
		startActivityForResult(i, PHOTO_PICKER_ID) ;   
	}                  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, a null intent, or any exception while loading leave bitmap and filename
		// unchanged.
		if(requestCode == PHOTO_PICKER_ID)
		{
			if(resultCode == RESULT_OK)
			{
				if(data != null){
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Column DATA gives the file path, which is only used to derive filename
					// below. The cursor is closed however the block ends.
					try (Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null)) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
						InputStream imageStream = getContentResolver().openInputStream(selectedImage);
						bitmap = BitmapFactory.decodeStream(imageStream);
						imageStream.close();
						// The decoded image is cut to a quarter of each side, so a 4000×3000
						// picture becomes 1000×750, keeping the bitmap and the upload small.
						bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()*0.25),(int) (bitmap.getHeight()*0.25), true);
						// Keeps only the text after the last slash, so "/storage/DCIM/IMG_1.jpg"
						// gives "IMG_1.jpg"; walidData needs this to be at least two characters.
						filename=picturePath.substring(picturePath.lastIndexOf("/")+1);
						tSetImage(iv,bitmap);
						iv.setVisibility(View.VISIBLE);				
					}catch (Exception e) {
					}					
				}
			}
		}
	}
	
	/**
	 * Builds a new bitmap through a rotation matrix; for 90 or 270 degrees width and height swap,
	 * so a 1000×750 image becomes 750×1000.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * Posts the bitmap to the UI thread so it can be called from worker threads as well as from
	 * click handlers.
	 */
	private void tSetImage(final ImageView images, final Bitmap value) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				images.setImageBitmap(value);
			}
		});
	}

	/**
	 * Bytes held by a bitmap, using the call each API level offers: rows times row bytes below API
	 * 12, getByteCount below API 19, and getAllocationByteCount from API 19 on, which can exceed
	 * the pixel size when the memory is reused.
	 */
	public static int sizeOf(Bitmap data) {
	     
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getRowBytes() * data.getHeight();
		} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return data.getByteCount();
		} else {
			return data.getAllocationByteCount();
		}
	
	}

	/**
	 * Shows a message through Navigation from any thread by posting it to the UI thread, which the
	 * polling threads in checLoginAndMail need.
	 */
	private void tSetMessAge(final String value) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				navi.vievMessage(value);
			}
		});
	}

	
}
