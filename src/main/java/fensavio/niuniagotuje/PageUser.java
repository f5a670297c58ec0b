/*
 * Lets a logged-in user edit their stored profile: the form is filled from MemoryUser, and on save
 * the input is validated before any server requests start. Password change, photo upload, and
 * login and mail uniqueness checks each run through UserConnect, and each is watched by a polling
 * worker thread. Those threads share the check flags and the checksStarted/checksAnswered counters
 * with the UI thread, and each calls change() when its answer arrives. change() sends the edited
 * data only when every requested step is confirmed, then opens PageSG with command 6; otherwise it
 * restores the form once all started checks have answered.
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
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

public class PageUser extends Activity {



    /**
     * Stored profile of the current user; it supplies the initial form values and is the baseline
     * that decides whether login, mail and password have changed.
     */
    private MemoryUser memoryUser;
    private ImageView iv,ivf,ivu,imv1,imv2;
    private EditText et1,et2,et3,et4,et5,et6,et7,et8,et9;
    private DatePicker dp1;
    private RadioButton rb1,rb2;
    private Button addphoto,save,cancel;
    private CheckBox cb1,cb2;
    private Typeface typeface;
    private ProgressBar progresb1;
    String dateNow;
    private TextView tv01,tv02,tv03,tv04,tv05;
    /**
     * isChangePhoto is set when a gallery image is loaded and isChangePassword by the save
     * handler. checkPh and checkPa turn true when a worker thread sees the server confirm the
     * upload or the password change. checkPl and checkPm are true when the login or mail is
     * unchanged or confirmed unique.
     */
    private boolean isChangePhoto,isChangePassword,checkPh,checkPa,checkPl,checkPm;
    private ScrollView scv;
    /**
     * Both come from memoryUser.getNamePhoto(): the first 14 characters are the timestamp and the
     * rest is the filename, so a 22-character name gives a 14-character timestamp and an
     * 8-character filename.
     */
    private String timestamp,filename;
    private Navigation navi;
    /**
     * checksStarted counts the login and mail checks started by the current save; checksAnswered
     * counts the answers received. When they are equal, no check is still pending.
     */
    private int checksStarted,checksAnswered;

    private String gender;
    private Bitmap bitmap;
    private UserConnect userConnect;
    private String permision;
    private String picturePath;
    DateFormat dF;
    Date dat;

    /**
     * Request code shared by the gallery and camera intents and matched in onActivityResult.
     */
    static final int PHOTO_PICKER_ID = 1;  //id galerii

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gender="K";
        permision="1";
        memoryUser = new MemoryUser(this);
        // substring(14) needs the stored photo name to have at least 14 characters, or it throws
        // StringIndexOutOfBoundsException.
        filename=memoryUser.getNamePhoto().substring(14,memoryUser.getNamePhoto().length());
        setContentView(R.layout.page_registery);

        userConnect=new UserConnect();
        dF = new SimpleDateFormat("yyyy");
        dat = new Date();
        // dateNow holds the current year as four digits; walidData rejects a birth year equal to
        // it.
        dateNow = dF.format(dat);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/" + "graviolasoftmediumitalic2.ttf");
        timestamp=memoryUser.getNamePhoto().substring(0,14);
        navi=new Navigation(this);
        isChangePhoto=false;
        isChangePassword=false;
        checkPh=false;
        checkPa=false;
        // Start true so that an unchanged login or mail passes change() without a server check.
        checkPl=true;
        checkPm=true;
        checksStarted=0;
        checksAnswered=0;
        createElements();
    }

    private void changeElements()
    {
        // Hides the form and navigation icons behind the progress bar while requests run;
        // changeElemantsVisable reverses these four steps.
        progresb1.setVisibility(View.VISIBLE);
        scv.setVisibility(View.GONE);
        imv1.setVisibility(View.GONE);
        imv2.setVisibility(View.GONE);

        if(isChangePassword)
        {
            // Sends login, id, old and new password; checkIsPasswordChange then polls for the
            // result.
            userConnect.changePassword(memoryUser.getLogin(), Integer.toString(memoryUser.getId()),et8.getText().toString(),et9.getText().toString());
            checkIsPasswordChange();

        }
        if(isChangePhoto)
        {
            // The upload is tagged with the stored timestamp and the login currently typed in et1.
            userConnect.addImegeToSerwer(timestamp, et1.getText().toString(), bitmap);
            checkIsPhotoChange();
        }
        // Login and mail are checked for uniqueness only when they differ from the stored values.
        // checksStarted is incremented before each check thread starts.
        if(!et1.getText().toString().equals(memoryUser.getLogin()) )
        {
            checksStarted++;
            checkPl=false;
            userConnect.checkLogin(et1.getText().toString());
            checkIsNewLogin();
        }
        else
        {
            checkPl=true;
        }
        if(!et4.getText().toString().equals(memoryUser.getEmail()) )
        {
            checksStarted++;
            checkPm=false;
            userConnect.checkMail(et4.getText().toString());
            checkIsNewMail();
        }
        else
        {
            checkPm=true;
        }

        // Called synchronously as well as from the worker threads. If nothing is pending, go is
        // true at once and the data is sent. If only the password or photo is pending, both
        // counters are 0, so the form is shown again and the polling thread calls change() later.
        change();

    }
    /**
     * Decides whether to send the edited data, from flags that may have been written by any of the
     * polling threads.
     */
    private void change()
    {
        boolean go=false;
        // go is set only when the login and mail are both accepted and the password and photo
        // flags are in one of the four combinations listed. Each requested change must also be
        // confirmed.
        if(checkPl==true && checkPm==true)
        {
            if(isChangePassword==false && isChangePhoto==false && checkPa==false && checkPh==false){go=true;}
            // Example: password requested and confirmed, no new photo, means
            // isChangePassword=true, checkPa=true, isChangePhoto=false, checkPh=false, so go is
            // true.
            if(isChangePassword==true && isChangePhoto==false && checkPa==true && checkPh==false) {go=true;}
            if(isChangePassword==false && isChangePhoto==true && checkPa==false && checkPh==true) {go=true;}
            if(isChangePassword==true && isChangePhoto==true && checkPa==true && checkPh==true) {go=true;}
        }


        // Debug trace of started versus answered uniqueness checks.
        Log.d("mymes", Integer.toString(checksStarted) + " - " + Integer.toString(checksAnswered));

        if (go) {
            int mo = dp1.getMonth() + 1;
            String nphoto;
            if (isChangePhoto) {
                // A new photo is stored as login plus "avatar.png", so login "ala" gives
                // "alaavatar.png". Otherwise the stored name is kept without its 14-character
                // timestamp.
                nphoto = et1.getText().toString()+"avatar.png";
            }
            else {
                nphoto = this.memoryUser.getNamePhoto().substring(14, this.memoryUser.getNamePhoto().length());
            }


            String uYer = Integer.toString(dp1.getYear());
            String uMon;
            if (mo < 10)
                uMon = "0" + Integer.toString(mo);
            else uMon = Integer.toString(mo);
            // Builds yyyyMMdd with zero padding. For 5 June 1990, getMonth() is 5, so mo is 6 and
            // becomes "06"; the day becomes "05", giving "19900605".
            String dateb = uYer + uMon + (dp1.getDayOfMonth()<10?"0"+Integer.toString(dp1.getDayOfMonth()):Integer.toString(dp1.getDayOfMonth()));
            // permision carries the checkbox state set in createElements or changeCheckBox.
            userConnect.changeUserData(timestamp,Integer.toString(this.memoryUser.getId()),et1.getText().toString(), et2.getText().toString(), et3.getText().toString(), nphoto, gender, dateb, et4.getText().toString(),
                    et5.getText().toString(), et6.getText().toString(), et7.getText().toString(), this.permision);
            // Leaves for PageSG with command 6 after the update request is sent.
            goToSGok();
        } else {
            // The form is restored only when every started check has answered. For example, if
            // login and mail both changed, checksStarted is 2: the first answer makes
            // checksAnswered 1 and waits, and the second makes it 2 and restores. The counters are
            // then reset for the next save.
            if (checksStarted == checksAnswered) {
                changeElemantsVisable();
                checksStarted = 0;
                checksAnswered = 0;
            }
        }

    }

    /**
     * Polls for the login-uniqueness answer: a new thread sleeps 100 ms and checks isAnswerLogin.
     * With no answer yet, it calls this method again, which starts another thread, so polling
     * repeats about every 100 ms until an answer comes. Exceptions end the polling silently.
     */
    private void checkIsNewLogin()
    {
        Thread t=new Thread()
        {
            @Override
            public void run() {
                try {
                    sleep(100);

                    if(userConnect.isAnswerLogin())
                    {
                        // Incremented before change() runs, so that change() can compare it with
                        // checksStarted.
                        checksAnswered++;

                        if(userConnect.getPermisionLogin())
                        {
                            // A positive permission means the login is not taken.
                            checkPl=true;
                            change();
                        }
                        else
                        {
                            checkPl=false;
                            change();
                            // Shown through tSetMessAge because this runs off the UI thread.
                            tSetMessAge("Podany login już istnieje - zmień login!");
                        }
                    }
                    else
                    {
                        checkIsNewLogin();
                    }
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }

    /**
     * Same polling scheme as checkIsNewLogin, for the mail-uniqueness answer and the checkPm flag.
     */
    private void checkIsNewMail()
    {
        Thread t=new Thread()
        {
            @Override
            public void run() {
                try {
                    sleep(100);
                    if(userConnect.isAnswerMail())
                    {
                        checksAnswered++;
                        if(userConnect.getPermisionMail())
                        {
                            checkPm=true;
                            change();
                        }
                        else
                        {
                            checkPm=false;
                            change();
                            tSetMessAge("Podany mail już istnieje - podaj inny mail!");

                        }
                    }
                    else
                    {
                        checkIsNewMail();
                    }
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }

    /**
     * Polls sendImage every 200 ms by starting a new thread each round. Only a true answer sets
     * checkPh and calls change(); there is no failure branch, so polling repeats until the upload
     * is reported.
     */
    private void checkIsPhotoChange()
    {
        Thread t=new Thread()
        {
            @Override
            public void run() {
                try {
                    sleep(200);
                    if(userConnect.sendImage())
                    {
                        checkPh=true;
                        change();
                    }
                    else
                    {
                        checkIsPhotoChange();
                    }
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }

    /**
     * Same polling scheme as checkIsPhotoChange, using isPasswordChanges and setting checkPa.
     */
    private void checkIsPasswordChange()
    {
        Thread t=new Thread()
        {
            @Override
            public void run() {
                try {
                    sleep(200);
                    if(userConnect.isPasswordChanges())
                    {
                        checkPa=true;
                        change();
                    }
                    else
                    {
                        checkIsPasswordChange();
                    }
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }
    /**
     * Looks up the views, fills them from memoryUser, wires the click listeners, and sets gender
     * and permision from the stored profile; onCreate calls it after the layout is set.
     */
    private void createElements()
    {

        addphoto = findViewById(R.id.button18);
        addphoto.setTypeface(typeface);
        addphoto.setText("Zmień zdjęcie");
        addphoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getImageFromGalery();

            }
        });
        save = findViewById(R.id.button15);
        save.setTypeface(typeface);
        save.setText("Zapisz zmiany!");
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(walidData())
                {
                    // A password change is tried only when the old password is not empty and the
                    // new one has more than 2 characters.
                    if(et8.getText().toString().length()>0 && et9.getText().toString().length()>2)
                    {
                        // Reset before the checks, so a wrong old password or a too-short new one
                        // still lets the other fields be saved, just without a password change.
                        isChangePassword=false;
                        if(!et8.getText().toString().equals(memoryUser.getPassword())){
                            navi.vievMessage("Stare hasło jest niepoprawne!");
                        }
                        else
                        {
                            // The new password must be at least as long as the stored one: a
                            // stored 6-character password and a new 5-character one is rejected.
                            if(memoryUser.getPassword().length()>et9.getText().toString().length())
                            {
                                navi.vievMessage("Nowe hasło nie może być krutsze od poprzedniego!");
                            }
                            else
                            {
                                isChangePassword=true;
                            }
                        }

                    }
                    // Runs after the password checks whatever their outcome, as long as walidData
                    // passed.
                    changeElements();
                }

            }
        });
        cancel = findViewById(R.id.button17);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves for PageSG with command 0 without sending anything.
                goToSG();
            }
        });
        iv = findViewById(R.id.imageView88);
        // The stored avatar is kept as a Base64 string and decoded for display.
        iv.setImageBitmap(stringToBitmap(memoryUser.getPhoto()));
        iv.setVisibility(View.VISIBLE);
        ivf = findViewById(R.id.imageView80);
        ivu = findViewById(R.id.imageView81);
        dp1 = findViewById(R.id.datePicker);
        // getAge holds the birth date as a yyyyMMdd number; the substrings need exactly eight
        // digits. 19900605 gives year 1990, month 6-1=5 and day 5.
        String udat=Integer.toString( memoryUser.getAge());
        // stored month is 1-based, DatePicker expects 0-based
        dp1.updateDate(Integer.parseInt(udat.substring(0,4)), Integer.parseInt(udat.substring(4,6)) - 1, Integer.parseInt(udat.substring(6,8)));
        // Same view ids as ivf and ivu, so these fields refer to the same icons; changeElements
        // and changeElemantsVisable toggle them.
        imv1=findViewById(R.id.imageView80);
        imv2=findViewById(R.id.imageView81);
        rb1 = findViewById(R.id.radioButton);
        rb1.setTypeface(typeface);
        rb2 = findViewById(R.id.radioButton2);
        rb2.setTypeface(typeface);
        et1 = findViewById(R.id.editText2);
        et1.setTypeface(typeface);
        et1.setText(memoryUser.getLogin());
        et2 = findViewById(R.id.editText3);
        et2.setTypeface(typeface);
        et2.setText(memoryUser.getFirstname());
        et3 = findViewById(R.id.editText7);
        et3.setTypeface(typeface);
        et3.setText(memoryUser.getLastname());
        et4 = findViewById(R.id.editText8);
        et4.setTypeface(typeface);
        et4.setText(memoryUser.getEmail());
        et5 = findViewById(R.id.editText9);
        et5.setTypeface(typeface);
        et5.setText(memoryUser.getCountry());
        et6 = findViewById(R.id.editText10);
        et6.setTypeface(typeface);
        et6.setText(memoryUser.getState());
        et7 = findViewById(R.id.editText11);
        et7.setTypeface(typeface);
        et7.setText(memoryUser.getCity());
        et8 = findViewById(R.id.editText12);
        et8.setTypeface(typeface);
        et8.setHint("Podaj stare hasło.");
        et9 = findViewById(R.id.editText13);
        et9.setTypeface(typeface);
        et9.setHint("Podaj nowe hasło.");

        progresb1=findViewById(R.id.progressBar4);
        scv=findViewById(R.id.scrollView5);

        rb1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                gender = "K";
                rb1.setChecked(true);
                rb2.setChecked(false);
            }
        });
        rb1.setTypeface(typeface);
        rb2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gender = "M";
                rb1.setChecked(false);
                rb2.setChecked(true);
            }
        });
        rb2.setTypeface(typeface);

        // Any stored gender other than "M" is treated as "K".
        if (memoryUser.getGender().equals("M")) {
            gender = "M";
            rb1.setChecked(false);
            rb2.setChecked(true);
        }
        else
        {
            gender = "K";
            rb1.setChecked(true);
            rb2.setChecked(false);
        }
        cb1 = findViewById(R.id.checkBox2);
        cb1.setTypeface(typeface);
        cb2 = findViewById(R.id.checkBox3);
        cb2.setTypeface(typeface);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // nothing to rotate until a photo has been picked
                if (bitmap == null) {
                    return;
                }
                // Rotating replaces the field, so the rotated image is the one later uploaded by
                // changeElements.
                bitmap = RotateBitmap(bitmap, 270);
                tSetImage(iv, bitmap);
            }
        });
        ivf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navi.runFind();
            }
        });
        ivu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navi.runUser();
            }
        });

        tv01=findViewById(R.id.textView41);
        tv01.setTypeface(typeface);
        tv01.setText("Moje doane");
        tv04=findViewById(R.id.textView42);
        tv04.setTypeface(typeface);
        tv02=findViewById(R.id.textView43);
        tv02.setTypeface(typeface);
        tv03=findViewById(R.id.textView44);
        tv03.setTypeface(typeface);
        // Stored permission 3 means both boxes are checked and 1 means only cb1; any other value
        // is shown as only cb2 and stored as "2".
        if(memoryUser.getPermision()==3)
        {
            cb1.setChecked(true);
            cb2.setChecked(true);
            permision="3";
        }
        else
        {
            if(memoryUser.getPermision()==1)
            {
                cb1.setChecked(true);
                cb2.setChecked(false);
                permision="1";
            }
            else
            {
                cb1.setChecked(false);
                cb2.setChecked(true);
                permision="2";
            }
        }
    }

    /**
     * Public with a View parameter so it fits a click-handler signature. Both boxes give "3", cb2
     * unchecked gives "1", and only cb2 gives "2".
     */
    public void changeCheckBox(View v)
    {
        if(cb1.isChecked() && cb2.isChecked()) {
            permision = "3";
        }

        // cb2 unchecked gives "1" whatever cb1 is, so the agreement check in walidData stops it
        if(cb2.isChecked()==false)
        {
            permision="1";
        }
        if(cb1.isChecked()==false && cb2.isChecked())
        {
            permision="2";
        }

    }

    /**
     * Runs the checks in order; after the first failure every later step is skipped, so exactly
     * one message is shown. Returns true only if all steps pass.
     */
    private boolean walidData(){
        boolean re=true;
        Validator v=new Validator();

        if(re) {
            if (et1.getText().toString().length() > 2) {
                re = v.checkLogin(et1.getText().toString());
                if (!re) {
                    navi.vievMessage(getString(R.string.wrong_login));
                }

            } else {
                re = false;
                navi.vievMessage(getString(R.string.wrong_login_leght));
            }
        }
        if(re) {
            if (et2.getText().toString().length() > 2) {
                re = v.checkPerson(et2.getText().toString());
                if (!re) {
                    navi.vievMessage(getString(R.string.wrong_firstName));
                }
            } else {
                re = false;
                navi.vievMessage(getString(R.string.wrong_firstName_leght));
            }
        }
        if(re) {
            if (et3.getText().toString().length() > 2) {
                re = v.checkPerson(et3.getText().toString());
                if (!re) {
                    navi.vievMessage(getString(R.string.wrong_lastName));
                }
            } else {
                re = false;
                navi.vievMessage(getString(R.string.wrong_lastName_leght));
            }
        }
        if(re) {
            // Only the year is compared, so any birth date in the current year is rejected.
            String dateb = Integer.toString(dp1.getYear());
            if (dateNow.equals(dateb)) {
                navi.vievMessage(getString(R.string.wrong_birthday));
                re = false;
            } else {
                re = true;
            }
        }
        if(re)
        {
            // A filename shorter than 2 characters is reported as a missing avatar; it comes from
            // the stored photo name or the last picked image.
            if(filename.length()<2)
            {
                re=false;
                navi.vievMessage(getString(R.string.empty_avatar));
            }
        }
        if(re) {
            re = v.checkMail(et4.getText().toString());
            if (!re) {
                navi.vievMessage(getString(R.string.wrong_mail));
            }
        }

        if(re) {
            // Country, state and city are optional: each is validated only when not empty.
            if(et5.getText().toString().length()>0)
            {
                re=v.checkPerson(et5.getText().toString());
                if(!re)
                    navi.vievMessage(getString(R.string.wrong_country));
            }
        }
        if(re) {
            if(et6.getText().toString().length()>0)
            {
                re=v.checkPerson(et6.getText().toString());
                if(!re)
                    navi.vievMessage(getString(R.string.wrong_state));
            }
        }
        if(re) {
            if(et7.getText().toString().length()>0)
            {
                re=v.checkPerson(et7.getText().toString());
                if(!re)
                    navi.vievMessage(getString(R.string.wrong_country));
            }
        }

        if(re) {
            // Permission "1", which means cb1 checked and cb2 unchecked, fails this step: the
            // agreement cb2 is needed, as at registration.
            if(permision.equals("1")==true)
            {
                re=false;
                navi.vievMessage(getString(R.string.wrong_agree));
                Log.d("mymes","pierwsza zgoda");
            }
        }

        return re;
    }

    /**
     * Polls sendImage every 200 ms, then registers a new user with et8 as the password and opens
     * PageSG with command 0. Its date has no zero padding, so 5 June 1990 becomes "199065".
     */
    public  void getImgRunAddUser() {

        Thread t=new Thread()
        {
            @Override
            public void run() {
                try {
                    sleep(200);
                    if(userConnect.sendImage())
                    {
                        int mo=dp1.getMonth()+1;
                        String dateb=Integer.toString(dp1.getYear())+  Integer.toString(mo) + Integer.toString(dp1.getDayOfMonth());
                        userConnect.addNewUser(timestamp,et1.getText().toString(),et2.getText().toString(),et3.getText().toString(),
                                et1.getText().toString()+"avatar.png",gender,dateb,et4.getText().toString(),et5.getText().toString(),
                                et6.getText().toString(),et7.getText().toString(),et8.getText().toString(),permision);
                        goToSG();
                    }
                    else
                    {
                        getImgRunAddUser();
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        t.start();
    }

    /**
     * Asks the camera app to write its photo to temp.jpg in external storage; the result arrives
     * in onActivityResult under the same request code.
     */
    private void getImageFromCamera()
    {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "temp.jpg")));
        startActivityForResult(i, PHOTO_PICKER_ID);
    }
    private void getImageFromGalery()
    {
        Intent i=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PHOTO_PICKER_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with data is handled; any exception in the block is swallowed,
        // leaving the previous bitmap, filename and isChangePhoto as they were.
        if (requestCode == PHOTO_PICKER_ID) {

            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // Reads the file-system path from the MediaStore DATA column; it is used only
                    // to derive the filename.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    // The cursor is closed however the block ends.
                    try (Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null)) {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                        InputStream imageStream = getContentResolver().openInputStream(selectedImage);

                        bitmap = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // Scaled to a quarter on each side, so 4000x3000 becomes 1000x750 before
                        // display and upload.
                        bitmap=Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.25), (int) (bitmap.getHeight()* 0.25),true);
                        // Keeps the text after the last slash, so ".../DCIM/a.jpg" gives "a.jpg".
                        filename = picturePath.substring(picturePath.lastIndexOf("/")+1);


                        isChangePhoto=true;
                        tSetImage(iv, bitmap);
                        iv.setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex) {
                    }

                }


            }

        }
    }

    /**
     * Returns a new filtered bitmap rotated by the given angle about the origin; the bounds are
     * recomputed by createBitmap.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Posts to the UI thread, since callers may be worker threads.
     */
    private void tSetImage(final ImageView images, final Bitmap value) {
        runOnUiThread(new Runnable() {
            public void run() {
                images.setImageBitmap(value);
            }
        });
    }

    /**
     * Lets the polling threads show messages, which must be posted to the UI thread.
     */
    private void tSetMessAge(final String value) {
        runOnUiThread(new Runnable() {
            public void run() {
                navi.vievMessage(value);
            }
        });
    }
    /**
     * Shows the form and icons again and hides the progress bar, posted to the UI thread because
     * change() may run on a worker thread.
     */
    private void changeElemantsVisable()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                progresb1.setVisibility(View.GONE);
                scv.setVisibility(View.VISIBLE);
                imv1.setVisibility(View.VISIBLE);
                imv2.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Decodes Base64 into bytes and then into a bitmap; decodeByteArray returns null if the bytes
     * are not an image.
     */
    public static final Bitmap stringToBitmap(String in) {
        byte[] bytes = Base64.decode(in, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Picks the size API by platform level: rowBytes times height below 12, getByteCount from 12
     * to 18, and getAllocationByteCount from 19 on.
     */
    public static int sizeOf(Bitmap data) {
        return Build.VERSION.SDK_INT < 12 ? data.getRowBytes() * data.getHeight()
                : Build.VERSION.SDK_INT < 19 ? data.getByteCount() : data.getAllocationByteCount();
    }

    /**
     * Command 6 tells PageSG the profile update was sent; goToSG passes 0 instead.
     */
    private void goToSGok()
    {
        Intent i=new Intent(this,PageSG.class);
        i.putExtra("command",6);
            startActivity(i);
    }

    private void goToSG()
    {
        Intent i=new Intent(this,PageSG.class);
        i.putExtra("command",0);
        startActivity(i);
    }



}
