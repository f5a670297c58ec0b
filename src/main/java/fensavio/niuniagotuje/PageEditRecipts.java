/*
 * Loads an existing recipe from the server and lets the user edit its name, description, three
 * category choices, up to ten step texts and eleven pictures, then saves the changes. onCreate
 * binds the views and starts a background poll that waits for ConnectMainServer, then fills the
 * form through helpers that post each view change to the UI thread. Pictures are kept in an
 * 11-slot bitmap array beside two name arrays: the names loaded from the server and the names to
 * send. Comparing those two names decides which slots are uploaded. Saving validates the form,
 * counts and uploads changed pictures through ConnectRecipt, sends all fields, then polls until
 * the upload ends and opens PageSG.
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
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class PageEditRecipts extends Activity {

    /**
     * Each spinner's stored position indexes these arrays. valid rejects position 0, so the first
     * entry of each array stands for no choice.
     */
    private String[] rType = {"Wybierz typ", "Śniadanie", "Obiad", "Kolacja", "Desery", "Przekąski","Lunch","Napoje","Zupy","Ciasta", "Inny"};
    private String[] rKind = {"Rodzaj kuchni", "Polska", "Włoska", "Francuska", "Grecka", "Hiszpańska", "Angielska", "Węgierska","Niemiecka","USA", "Bałkańska","Śródziemnomorska","Meksykańska","Hinduska", "Chińska", "Wietnamska", "Japońska", "Rosyjska", "Perska", "Inna"};
    private String[] rLevel = {"Stopień trudności wykonania", "Bardzo łatwe", "Łatwe", "Średnie", "Trudne", "Bardzo trudne"};
    /**
     * Positions 1 to 10 equal the step count, so the selected position is used directly as reSteps
     * and as the number of step layouts shown.
     */
    private String[] rSteps = {"Liczba etapów przygotowana dania:", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

    private ArrayAdapter<String> typeAdapter;
    private ArrayAdapter<String> kindAdapter;
    private ArrayAdapter<String> levelAdapter;
    private ArrayAdapter<String> stepsAdapter;

    private Spinner typeSpinner;
    private Spinner kindSpinner;
    private Spinner levelSpinner;
    private Spinner stepsSpinner;

    /**
     * Filled in createIdElements in step order, so element k is the layout of step k+1. The steps
     * spinner listener relies on that order to show and hide steps.
     */
    private ArrayList<LinearLayout> stepLayouts;
    private LinearLayout stepLayout1;
    private LinearLayout stepLayout2;
    private LinearLayout stepLayout3;
    private LinearLayout stepLayout4;
    private LinearLayout stepLayout5;
    private LinearLayout stepLayout6;
    private LinearLayout stepLayout7;
    private LinearLayout stepLayout8;
    private LinearLayout stepLayout9;
    private LinearLayout stepLayout10;

    private ProgressBar progressBar;
    private ScrollView scrollView;

    private ImageView mainImage;
    private ImageView slotImage1;
    private ImageView slotImage2;
    private ImageView slotImage3;
    private ImageView slotImage4;
    private ImageView slotImage5;
    private ImageView slotImage6;
    private ImageView slotImage7;
    private ImageView slotImage8;
    private ImageView slotImage9;
    private ImageView slotImage10;
    private ImageView userImage;
    private ImageView findImage;

    private Button pickButton1;
    private Button pickButton2;
    private Button pickButton3;
    private Button pickButton4;
    private Button pickButton5;
    private Button pickButton6;
    private Button pickButton7;
    private Button pickButton8;
    private Button pickButton9;
    private Button pickButton10;
    private Button pickButton11;

    private Button saveButton;

    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;
    private TextView label6;
    private TextView label7;
    private TextView label8;
    private TextView label9;
    private TextView label10;
    private TextView label11;

    private EditText etName;
    private EditText etScript;
    private EditText stepText1;
    private EditText stepText2;
    private EditText stepText3;
    private EditText stepText4;
    private EditText stepText5;
    private EditText stepText6;
    private EditText stepText7;
    private EditText stepText8;
    private EditText stepText9;
    private EditText stepText10;

    private CheckBox confirmCheckBox;

    /**
     * Slot 0 holds the main picture and slots 1 to 10 the step pictures. Tap handlers, the picker
     * result and the save loops all use this numbering.
     */
    private Bitmap[]bitmaps;
    /**
     * Per slot, the picture name as loaded from the server, or the marker when the server sent no
     * picture for that slot.
     */
    private String[]nameBitmaps;
    /**
     * Per slot, the name that will be sent on save. It differs from nameBitmaps once a picture is
     * picked or a server picture is rotated.
     */
    private String[]newNameBitmaps;
    /**
     * Indexed one higher than the slots: serverBitmaps[1] is the main picture and
     * serverBitmaps[k+1] belongs to slot k.
     */
    private Bitmap[]serverBitmaps;
    private SingleRecipt singleRecipt;

    private int userId;
    private int reSteps;
    private int reType;
    private int reKind;
    private int reLevel;
    /**
     * Starts at 1 in onCreate and grows by one for each slot that setOperation finds will be
     * uploaded.
     */
    private int operation;
    /**
     * The first 14 characters of the main picture name from the server. It is passed with every
     * upload and with the final save.
     */
    private String picTag;

    private Typeface typeface;

    private Validator validator;

    private ConnectRecipt reciptConnection;
    private ConnectMainServer mainServer;

    private Navigation navigation;
    private MemoryUser memoryUser;

    private String reciptId;

    static final int PHOTO_PICKER_ID = 1;
    /**
     * Slot whose pick button was pressed last. onActivityResult writes the chosen picture into
     * this slot.
     */
    private int imageId;



  /**
   * The order of steps matters. The typeface and the stepLayouts list are used inside
   * createIdElements, and the views must be bound before getReciptSource starts, because setData
   * writes into them.
   */
  @Override
    protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.page_add_recipts);
      // The same recipe id is used to fetch the source and later to save the changes.
      reciptId=getIntent().getStringExtra("rid");
      reSteps =0;
      reType =0;
      reKind =0;
      reLevel =0;
      operation=1;
      navigation=new Navigation(this);
      memoryUser=new MemoryUser(this);
      userId=memoryUser.getId();
      validator =new Validator();
      typeface= Typeface.createFromAsset(getAssets(), "fonts/graviolasoftmediumitalic2.ttf");
      stepLayouts=new ArrayList<>();
      bitmaps=new Bitmap[11];
      // Every slot starts with the "*#pi" marker, and the save loop treats it as "no picture".
      // Filling the arrays here keeps the equals calls in addRecipts from ever seeing null.
      nameBitmaps=new String[]{"*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi"};
      newNameBitmaps=new String[]{"*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi","*#pi"};
      reciptConnection=new ConnectRecipt();
      createIdElements();
      mainServer=new ConnectMainServer();
      // Requests the recipe source. getReciptSource then polls checkIsRimg until the server object
      // reports the data and pictures are ready.
      mainServer.generateSourceScript(reciptId);
      getReciptSource();
    }

    /**
     * Each call runs on a new thread that sleeps 10 ms. If the data is not ready, it calls itself,
     * which starts another thread, so polling goes on until checkIsRimg returns true. Once the
     * data is ready it copies the recipe and bitmaps, shows the form and fills it. Any exception
     * in this chain, including one thrown inside setData, is swallowed and ends that pass without
     * further action.
     */
    private void getReciptSource(){

        new Thread(){
            public void run(){
                try
                {
                    Thread.sleep(10);
                    if(mainServer.checkIsRimg()){
                        singleRecipt=mainServer.getRecipts();
                        serverBitmaps=mainServer.getReciptsBitmaps();
                        // picm must have at least 14 characters. A shorter name throws here,
                        // before pbOff, so the progress bar stays on screen.
                        picTag=singleRecipt.picm.substring(0,14);
                        pbOff();
                        setData();
                    }else{
                        getReciptSource();
                    }
                }
                catch (Exception e) { }
            }
        }.start();
    }

    /**
     * Runs on the polling thread, so every view change goes through the runOnUiThread helpers
     * below. Each server picture and step text is copied into its slot. stps ends as the highest
     * step that has a picture or a text longer than one character. For example, a text on step 3
     * and a picture on step 5 give 5, and empty steps in between are still counted.
     */
    private void setData(){
        tSetText(etName,singleRecipt.name);


        tSetImage(0,serverBitmaps[1]);
        // Both name arrays get the same server name. This slot is therefore not uploaded on save
        // unless the user picks a new picture or rotates this one.
        bitmaps[0]=serverBitmaps[1];
        nameBitmaps[0]=singleRecipt.picm;
        newNameBitmaps[0]=singleRecipt.picm;


        rSetText(etScript,singleRecipt.recipt);
        // The stored selections are spinner positions sent as strings. A value that is not a
        // number throws here and stops the rest of setData, and getReciptSource catches the
        // exception.
        tSetSpiner(typeSpinner,Integer.parseInt(singleRecipt.category));
        tSetSpiner(kindSpinner,Integer.parseInt(singleRecipt.kind));
        tSetSpiner(levelSpinner,Integer.parseInt(singleRecipt.dificul));
        int stps=0;

        if(serverBitmaps[2]!=null){
            bitmaps[1]=serverBitmaps[2];
            nameBitmaps[1]=singleRecipt.pic1;
            newNameBitmaps[1]=singleRecipt.pic1;
            tSetImage(1,serverBitmaps[2]);
            stps=1;
        }
        // A step text of a single character is neither shown nor counted toward stps.
        if(singleRecipt.step1!=null&&singleRecipt.step1.length()>1) {
            rSetText(stepText1,singleRecipt.step1);
            stps=1;
        }
        if(serverBitmaps[3]!=null){
            bitmaps[2]=serverBitmaps[3];
            nameBitmaps[2]=singleRecipt.pic2;
            newNameBitmaps[2]=singleRecipt.pic2;
            tSetImage(2,serverBitmaps[3]);
            stps=2;
        }
        if(singleRecipt.step2!=null&&singleRecipt.step2.length()>1) {
            rSetText(stepText2, singleRecipt.step2);
            stps=2;
        }
        if(serverBitmaps[4]!=null){
            bitmaps[3]=serverBitmaps[4];
            nameBitmaps[3]=singleRecipt.pic3;
            newNameBitmaps[3]=singleRecipt.pic3;
            tSetImage(3,serverBitmaps[4]);
            stps=3;
        }
        if(singleRecipt.step3!=null&&singleRecipt.step3.length()>1) {
            rSetText(stepText3, singleRecipt.step3);
            stps=3;
        }
        if(serverBitmaps[5]!=null){
            bitmaps[4]=serverBitmaps[5];
            nameBitmaps[4]=singleRecipt.pic4;
            newNameBitmaps[4]=singleRecipt.pic4;
            tSetImage(4,serverBitmaps[5]);
            stps=4;
        }
        if(singleRecipt.step4!=null&&singleRecipt.step4.length()>1) {
            rSetText(stepText4, singleRecipt.step4);
            stps=4;
        }
        if(serverBitmaps[6]!=null){
            bitmaps[5]=serverBitmaps[6];
            nameBitmaps[5]=singleRecipt.pic5;
            newNameBitmaps[5]=singleRecipt.pic5;
            tSetImage(5,serverBitmaps[6]);
            stps=5;
        }
        if(singleRecipt.step5!=null&&singleRecipt.step5.length()>1) {
            rSetText(stepText5, singleRecipt.step5);
            stps=5;
        }
        if(serverBitmaps[7]!=null){
            bitmaps[6]=serverBitmaps[7];
            nameBitmaps[6]=singleRecipt.pic6;
            newNameBitmaps[6]=singleRecipt.pic6;
            tSetImage(6,serverBitmaps[7]);
            stps=6;
        }
        if(singleRecipt.step6!=null&&singleRecipt.step6.length()>1) {
            rSetText(stepText6, singleRecipt.step6);
            stps=6;
        }
        if(serverBitmaps[8]!=null){
            bitmaps[7]=serverBitmaps[8];
            nameBitmaps[7]=singleRecipt.pic7;
            newNameBitmaps[7]=singleRecipt.pic7;
            tSetImage(7,serverBitmaps[8]);
            stps=7;
        }
        if(singleRecipt.step7!=null&&singleRecipt.step7.length()>1) {
            rSetText(stepText7, singleRecipt.step7);
            stps=7;
        }
        if(serverBitmaps[9]!=null){
            bitmaps[8]=serverBitmaps[9];
            nameBitmaps[8]=singleRecipt.pic8;
            newNameBitmaps[8]=singleRecipt.pic8;
            tSetImage(8,serverBitmaps[9]);
            stps=8;
        }
        if(singleRecipt.step8!=null&&singleRecipt.step8.length()>1) {
            rSetText(stepText8, singleRecipt.step8);
            stps=8;
        }
        if(serverBitmaps[10]!=null){
            bitmaps[9]=serverBitmaps[10];
            nameBitmaps[9]=singleRecipt.pic9;
            newNameBitmaps[9]=singleRecipt.pic9;
            tSetImage(9,serverBitmaps[10]);
            stps=9;
        }
        if(singleRecipt.step9!=null&&singleRecipt.step9.length()>1) {
            rSetText(stepText9, singleRecipt.step9);
            stps=9;
        }
        if(serverBitmaps[11]!=null){
            bitmaps[10]=serverBitmaps[11];
            nameBitmaps[10]=singleRecipt.pic10;
            newNameBitmaps[10]=singleRecipt.pic10;
            tSetImage(10,serverBitmaps[11]);
            stps=10;
        }
        if(singleRecipt.step10!=null&&singleRecipt.step10.length()>1) {
            rSetText(stepText10, singleRecipt.step10);
            stps=10;
        }
        // Selecting this position lets the steps spinner listener set reSteps and show that many
        // step layouts, so every used step of the loaded recipe appears.
        tSetSpiner(stepsSpinner,stps);
    }

    /**
     * Swaps the progress bar for the form on the UI thread. It is called from the polling thread
     * before the form is filled.
     */
    private void pbOff(){
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds every view and installs all listeners. The form stays hidden behind the progress bar
     * until pbOff runs.
     */
    private void createIdElements(){

        scrollView=findViewById(R.id.scrollView6);
        scrollView.setVisibility(View.GONE);

        progressBar=findViewById(R.id.progressBar5);
        progressBar.setVisibility(View.VISIBLE);

        // Tapping an image rotates its bitmap a quarter turn each time, so four taps restore it.
        // Width and height swap, e.g. 1000x750 becomes 750x1000. rotated marks a picture that came
        // from the server for upload, so the turn is saved.
        mainImage=findViewById(R.id.imageView90);
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bitmaps[0] is replaced by the rotated copy first, then rotated(0) adjusts the
                // name to send and tSetImage shows the new bitmap.
                bitmaps[0]=RotateBitmap(bitmaps[0], 270);
                rotated(0);
                tSetImage(0,bitmaps[0]);
            }
        });
        // pickButton1 chooses the main picture (slot 0). Each later pick button fills the slot one
        // lower than its number, so pickButton4 fills slot 3.
        pickButton1=findViewById(R.id.button22);
        pickButton1.setTypeface(typeface);
        pickButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // imageId must be set before the picker starts, because onActivityResult reads it
            // later to know which slot to fill.
            imageId=0;getImageFromGalery();}

        });
        slotImage1=findViewById(R.id.imageView91);
        slotImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rotation as the main image, applied to slot 1. The slot images below repeat
                // this with their own slot numbers.
                bitmaps[1]=RotateBitmap(bitmaps[1], 270);
                rotated(1);
                tSetImage(1,bitmaps[1]);
            }
        });
        pickButton2=findViewById(R.id.button24);
        pickButton2.setTypeface(typeface);
        pickButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=1;getImageFromGalery();}
        });
        slotImage2=findViewById(R.id.imageView92);
        slotImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[2]=RotateBitmap(bitmaps[2], 270);
                rotated(2);
                tSetImage(2,bitmaps[2]);
            }
        });
        pickButton3=findViewById(R.id.button25);
        pickButton3.setTypeface(typeface);
        pickButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=2;getImageFromGalery();}
        });
        slotImage3=findViewById(R.id.imageView93);
        slotImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[3]=RotateBitmap(bitmaps[3], 270);
                rotated(3);
                tSetImage(3,bitmaps[3]);
            }
        });
        pickButton4=findViewById(R.id.button26);
        pickButton4.setTypeface(typeface);
        pickButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=3;getImageFromGalery();}
        });
        slotImage4=findViewById(R.id.imageView94);
        slotImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[4]=RotateBitmap(bitmaps[4], 270);
                rotated(4);
                tSetImage(4,bitmaps[4]);
            }
        });
        pickButton5=findViewById(R.id.button27);
        pickButton5.setTypeface(typeface);
        pickButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=4;getImageFromGalery();}
        });
        slotImage5=findViewById(R.id.imageView95);
        slotImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[5]=RotateBitmap(bitmaps[5], 270);
                rotated(5);
                tSetImage(5,bitmaps[5]);
            }
        });
        pickButton6=findViewById(R.id.button28);
        pickButton6.setTypeface(typeface);
        pickButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=5;getImageFromGalery();}
        });
        slotImage6=findViewById(R.id.imageView96);
        slotImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[6]=RotateBitmap(bitmaps[6], 270);
                rotated(6);
                tSetImage(6,bitmaps[6]);
            }
        });
        pickButton7=findViewById(R.id.button29);
        pickButton7.setTypeface(typeface);
        pickButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=6;getImageFromGalery();}
        });
        slotImage7=findViewById(R.id.imageView97);
        slotImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[7]=RotateBitmap(bitmaps[7], 270);
                rotated(7);
                tSetImage(7,bitmaps[7]);
            }
        });
        pickButton8=findViewById(R.id.button30);
        pickButton8.setTypeface(typeface);
        pickButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=7;getImageFromGalery();}
        });
        slotImage8=findViewById(R.id.imageView98);
        slotImage8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[8]=RotateBitmap(bitmaps[8], 270);
                rotated(8);
                tSetImage(8,bitmaps[8]);
            }
        });
        pickButton9=findViewById(R.id.button31);
        pickButton9.setTypeface(typeface);
        pickButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=8;getImageFromGalery();}
        });
        slotImage9=findViewById(R.id.imageView99);
        slotImage9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[9]=RotateBitmap(bitmaps[9], 270);
                rotated(9);
                tSetImage(9,bitmaps[9]);
            }
        });
        pickButton10=findViewById(R.id.button32);
        pickButton10.setTypeface(typeface);
        pickButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=9;getImageFromGalery();}
        });
        slotImage10=findViewById(R.id.imageView100);
        slotImage10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[10]=RotateBitmap(bitmaps[10], 270);
                rotated(10);
                tSetImage(10,bitmaps[10]);
            }
        });
        pickButton11=findViewById(R.id.button33);
        pickButton11.setTypeface(typeface);
        pickButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {imageId=10;getImageFromGalery();}
        });
        saveButton=findViewById(R.id.button23);
        saveButton.setTypeface(typeface);
        saveButton.setText("Zapisz zmiany!");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {addRecipts();}
        });
        stepLayout1=findViewById(R.id.linearLayout2);
        stepLayouts.add(stepLayout1);
        stepLayout2=findViewById(R.id.linearLayout3);
        stepLayouts.add(stepLayout2);
        stepLayout3=findViewById(R.id.linearLayout4);
        stepLayouts.add(stepLayout3);
        stepLayout4=findViewById(R.id.linearLayout5);
        stepLayouts.add(stepLayout4);
        stepLayout5=findViewById(R.id.linearLayout6);
        stepLayouts.add(stepLayout5);
        stepLayout6=findViewById(R.id.linearLayout7);
        stepLayouts.add(stepLayout6);
        stepLayout7=findViewById(R.id.linearLayout8);
        stepLayouts.add(stepLayout7);
        stepLayout8=findViewById(R.id.linearLayout9);
        stepLayouts.add(stepLayout8);
        stepLayout9=findViewById(R.id.linearLayout10);
        stepLayouts.add(stepLayout9);
        stepLayout10=findViewById(R.id.linearLayout11);
        stepLayouts.add(stepLayout10);
        etName =findViewById(R.id.editText14);
        etName.setTypeface(typeface);
        etScript =findViewById(R.id.editText15);
        etScript.setTypeface(typeface);
        stepText1=findViewById(R.id.editText16);
        stepText1.setTypeface(typeface);
        stepText2=findViewById(R.id.editText17);
        stepText2.setTypeface(typeface);
        stepText3=findViewById(R.id.editText18);
        stepText3.setTypeface(typeface);
        stepText4=findViewById(R.id.editText19);
        stepText4.setTypeface(typeface);
        stepText5=findViewById(R.id.editText20);
        stepText5.setTypeface(typeface);
        stepText6=findViewById(R.id.editText21);
        stepText6.setTypeface(typeface);
        stepText7=findViewById(R.id.editText22);
        stepText7.setTypeface(typeface);
        stepText8=findViewById(R.id.editText23);
        stepText8.setTypeface(typeface);
        stepText9=findViewById(R.id.editText24);
        stepText9.setTypeface(typeface);
        stepText10=findViewById(R.id.editText25);
        stepText10.setTypeface(typeface);
        confirmCheckBox=findViewById(R.id.checkBox4);
        confirmCheckBox.setTypeface(typeface);
        label1=findViewById(R.id.textView46);
        label1.setTypeface(typeface);
        label1.setText("Edytuj przepis");
        label2=findViewById(R.id.textView47);
        label2.setTypeface(typeface);
        label3=findViewById(R.id.textView48);
        label3.setTypeface(typeface);
        label4=findViewById(R.id.textView49);
        label4.setTypeface(typeface);
        label5=findViewById(R.id.textView50);
        label5.setTypeface(typeface);
        label6=findViewById(R.id.textView51);
        label6.setTypeface(typeface);
        label7=findViewById(R.id.textView52);
        label7.setTypeface(typeface);
        label8=findViewById(R.id.textView53);
        label8.setTypeface(typeface);
        label9=findViewById(R.id.textView54);
        label9.setTypeface(typeface);
        label10=findViewById(R.id.textView55);
        label10.setTypeface(typeface);
        label11=findViewById(R.id.textView56);
        label11.setTypeface(typeface);
        typeSpinner=findViewById(R.id.spinner3);
        kindSpinner=findViewById(R.id.spinner4);
        levelSpinner=findViewById(R.id.spinner5);
        stepsSpinner=findViewById(R.id.spinner6);
        // All four spinners share the spiner_element row layout and show their texts in its
        // textView32.
        typeAdapter=new ArrayAdapter<>(this,R.layout.spiner_element,R.id.textView32,rType);
        kindAdapter=new ArrayAdapter<>(this,R.layout.spiner_element,R.id.textView32,rKind);
        levelAdapter=new ArrayAdapter<>(this,R.layout.spiner_element,R.id.textView32,rLevel);
        stepsAdapter=new ArrayAdapter<>(this,R.layout.spiner_element,R.id.textView32,rSteps);
        typeSpinner.setAdapter(typeAdapter);
        kindSpinner.setAdapter(kindAdapter);
        levelSpinner.setAdapter(levelAdapter);
        stepsSpinner.setAdapter(stepsAdapter);
        // The type, kind and level listeners only record the position. valid later requires each
        // position to be at least 1.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { reType=position;}
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        kindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { reKind=position; }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { reLevel=position; }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {  }
        });
        // Position p shows the first p step layouts and hides the rest. For example, position 3
        // shows steps 1 to 3 and hides 4 to 10. The texts of hidden steps are kept and are still
        // sent on save.
        stepsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reSteps=position;
                int t=0;
                for(LinearLayout layout:stepLayouts){
                    if(t<position){layout.setVisibility(View.VISIBLE); }
                    else{layout.setVisibility(View.GONE); }
                    t++;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        findImage=findViewById(R.id.imageView108);
        findImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {navigation.runFind();}
        });
        userImage=findViewById(R.id.imageView109);
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {navigation.runUser();}
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing only that one
     * message, because every later check is guarded by re. The name needs at least 5 characters,
     * the description at least 2 and step 1 at least 1, and all three must pass
     * validator.checkMess. Steps 2 to 10 go through checkMess only when they are not empty. These
     * checks ignore reSteps, so text left in a hidden step can still fail validation.
     */
    private boolean valid(){
        boolean re=true;
        if(etName.getText().toString().length()<5){
            re=false;
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes01));}
        }
        if(re){
            re= validator.checkMess(etName.getText().toString());
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes02));}
        }
        if(re){
            if(nameBitmaps[0]==null){
                re=false;
                if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes03));}
            }
        }
        if(re){
            if(etScript.getText().toString().length()<2){
                re=false;
                if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes04));}
            }
        }
        if(re){
            re= validator.checkMess(etScript.getText().toString());
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes05));}
        }
        if(re){
            // Position 0 on each spinner means nothing was chosen, so the save is refused until a
            // real entry is selected.
            if(reType <1){re=false;}
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes06));}
        }
        if(re){
            if(reKind <1){re=false;}
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes07));}
        }
        if(re){
            if(reLevel <1){re=false;}
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes08));}
        }
        if(re){
            if(reSteps <1){re=false;}
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes09));}
        }
        if(re){
            if(stepText1.getText().toString().length()<1){re=false;}
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes10));}
        }
        if(re){
            re= validator.checkMess(stepText1.getText().toString());
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes11));}
        }
        if(re){
            if(stepText2.getText().toString().length()>0){
                re= validator.checkMess(stepText2.getText().toString());
            }
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes12));}
        }
        if(re){
            if(stepText3.getText().toString().length()>0){
                re= validator.checkMess(stepText3.getText().toString());
            }
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes13));}
        }
        if(re){
            if(stepText4.getText().toString().length()>0){
                re= validator.checkMess(stepText4.getText().toString());
            }
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes14));}
        }
        if(re){
            if(stepText5.getText().toString().length()>0){
                re= validator.checkMess(stepText5.getText().toString());
            }
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes15));}
        }
        if(re){
            if(stepText6.getText().toString().length()>0){
                re= validator.checkMess(stepText6.getText().toString());
            }
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes16));}
        }
        if(re){
            if(stepText7.getText().toString().length()>0){
                re= validator.checkMess(stepText7.getText().toString());
            }
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes17));}
        }
        if(re){
            if(stepText8.getText().toString().length()>0){
                re= validator.checkMess(stepText8.getText().toString());
            }
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes18));}
        }
        if(re){
            if(stepText9.getText().toString().length()>0){
                re= validator.checkMess(stepText9.getText().toString());
            }
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes19));}
        }
        if(re){
            if(stepText10.getText().toString().length()>0){
                re= validator.checkMess(stepText10.getText().toString());
            }
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes20));}
        }
        if(re){
            // Ticking the checkbox is the last condition, checked only after every field has
            // passed.
            re=confirmCheckBox.isChecked();
            if(!re){navigation.vievMessage(getString(R.string.Add_rec_mes21));}
        }
        return re;
    }

    /**
     * Does nothing unless valid passes. setOperation must run before the upload loop because it
     * counts slots by the same names that this loop then changes. The form stays hidden behind the
     * progress bar while uploads and the save run, and checkAdd waits for them to end.
     */
    public void addRecipts(){
      if(valid()){
          setOperation();
          scrollView.setVisibility(View.GONE);
          progressBar.setVisibility(View.VISIBLE);
          // Covers slots 0 to reSteps: the main picture plus one picture for each visible step.
          // With reSteps 3, that is slots 0 to 3.
          for(int i=0;i<reSteps+1;i++){
              // A slot is uploaded only when it holds a picked or rotated picture whose name differs
              // from the one loaded from the server. Slots still at the marker have their old name
              // reset to the marker too.
              if(!newNameBitmaps[i].equals("*#pi")){
                  if(!nameBitmaps[i].equals(newNameBitmaps[i])){
                      reciptConnection.addImegeToSerwer(picTag,newNameBitmaps[i],bitmaps[i]);
                  }
              }else{
                  nameBitmaps[i]="*#pi";
              }
          }
          // A picture picked for a step above reSteps was not uploaded, so that slot sends the
          // name loaded from the server.
          for(int i=reSteps+1;i<11;i++){
              newNameBitmaps[i]=nameBitmaps[i];
          }
          // Sends all ten step texts, hidden ones included, with the three selections and the step
          // count as decimal strings, followed by the eleven slot names.
          reciptConnection.saveToChangeReciptSerwer(reciptId,picTag, etName.getText().toString(), etScript.getText().toString(), Integer.toString(reType), Integer.toString(reKind), Integer.toString(reLevel), Integer.toString(reSteps),
                  stepText1.getText().toString(), stepText2.getText().toString(), stepText3.getText().toString(), stepText4.getText().toString(), stepText5.getText().toString(), stepText6.getText().toString(), stepText7.getText().toString(),
                  stepText8.getText().toString(), stepText9.getText().toString(), stepText10.getText().toString(),
                  newNameBitmaps[0], newNameBitmaps[1], newNameBitmaps[2], newNameBitmaps[3], newNameBitmaps[4], newNameBitmaps[5], newNameBitmaps[6], newNameBitmaps[7], newNameBitmaps[8], newNameBitmaps[9], newNameBitmaps[10]);
          // Starts polling for the end of the upload. Nothing here waits on the calling thread.
          checkAdd();
      }
    }

    /**
     * Uses the same condition as the upload loop in addRecipts, so on a first save operation ends
     * as 1 plus the number of pictures to upload. For example, a rotated main picture and a newly
     * picked step 2 picture give 3. The count is handed to reciptConnection before any upload
     * starts.
     */
    private void setOperation(){
        for(int i=0;i<reSteps+1;i++){
            if(!newNameBitmaps[i].equals("*#pi")){
                if(!nameBitmaps[i].equals(newNameBitmaps[i])){
                    operation++;
                }
            }
        }
        reciptConnection.setOperation(operation);
    }

    // A rotated picture from the server goes up again under its name without the 14-character
    // tag, which the upload puts back, so the recipe keeps the same picture name.
    private void rotated(int slot){
        // After the first turn the two names differ, so later taps on the same slot leave the
        // shortened name alone. A slot holding a newly picked picture is also left alone, since
        // its new name is already set.
        if(!nameBitmaps[slot].equals("*#pi") && nameBitmaps[slot].equals(newNameBitmaps[slot])){
            newNameBitmaps[slot]=nameBitmaps[slot].substring(14);
        }
    }

    /**
     * Opens the system picker for images on external storage. The result returns to
     * onActivityResult under PHOTO_PICKER_ID.
     */
    private void getImageFromGalery(){
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i,PHOTO_PICKER_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, and cancelled picks, are ignored, and the slot keeps
        // its picture.
        if (requestCode==PHOTO_PICKER_ID&&resultCode==RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();
                // The DATA column gives the file path. Only the part after the last slash becomes
                // the new name. A path with no slash is used whole, because lastIndexOf returns
                // -1.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // The cursor is closed however the block ends; any failure leaves the slot as it was.
                try (Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null)) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                    // The full-size bitmap is decoded from the content stream, not from the file
                    // path, before being scaled down below.
                    bitmaps[imageId]=BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    // Scales each side to a quarter, truncating. For example, 4000x3000 becomes
                    // 1000x750, and a width of 1001 gives 250.
                    bitmaps[imageId]= Bitmap.createScaledBitmap(bitmaps[imageId], (int)(bitmaps[imageId].getWidth()*0.25),(int)(bitmaps[imageId].getHeight()*0.25), true);
                    // The new name now differs from nameBitmaps, so this slot is uploaded on save
                    // if it lies within the chosen step count.
                    newNameBitmaps[imageId]=picturePath.substring(picturePath.lastIndexOf("/")+1);
                    tSetImage(imageId,bitmaps[imageId]);

                }catch(Exception ignored){}
            }
        }

    }

    /**
     * Posts to the UI thread because setData calls it from the polling thread. The selection then
     * reaches the spinner's listener.
     */
    private void tSetSpiner(final Spinner spinner,final int position){
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                spinner.setSelection(position);
            }
        });
    }

    /**
     * Posts the text change to the UI thread so that the polling thread can fill the name field.
     */
    private void tSetText(final TextView text,final String value){
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                text.setText(value);
            }
        });
    }

    /**
     * Like tSetText, but also makes the view visible. It is used for the description and the step
     * texts.
     */
    private void rSetText(final TextView text,final String value){
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                text.setText(value);
                text.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Index 0 is the main image and 1 to 10 are the step slots; any other index changes nothing.
     * The view is made visible along with the new bitmap.
     */
    private void tSetImage(final int index,final Bitmap value){
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                if(index==0){
                    mainImage.setImageBitmap(value);
                    mainImage.setVisibility(View.VISIBLE);
                }
                if(index==1){
                    slotImage1.setImageBitmap(value);
                    slotImage1.setVisibility(View.VISIBLE);
                }
                if(index==2){
                    slotImage2.setImageBitmap(value);
                    slotImage2.setVisibility(View.VISIBLE);
                }
                if(index==3){
                    slotImage3.setImageBitmap(value);
                    slotImage3.setVisibility(View.VISIBLE);
                }
                if(index==4){
                    slotImage4.setImageBitmap(value);
                    slotImage4.setVisibility(View.VISIBLE);
                }
                if(index==5){
                    slotImage5.setImageBitmap(value);
                    slotImage5.setVisibility(View.VISIBLE);
                }
                if(index==6){
                    slotImage6.setImageBitmap(value);
                    slotImage6.setVisibility(View.VISIBLE);
                }
                if(index==7){
                    slotImage7.setImageBitmap(value);
                    slotImage7.setVisibility(View.VISIBLE);
                }
                if(index==8){
                    slotImage8.setImageBitmap(value);
                    slotImage8.setVisibility(View.VISIBLE);
                }
                if(index==9){
                    slotImage9.setImageBitmap(value);
                    slotImage9.setVisibility(View.VISIBLE);
                }
                if(index==10){
                    slotImage10.setImageBitmap(value);
                    slotImage10.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns a bitmap drawn through a rotation matrix with filtering. For 90 or 270 degrees the
     * width and height swap, so a 1000x750 picture comes back as 750x1000.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Polls every 200 ms, starting a new thread for each check, until reciptConnection reports
     * that the upload has ended, then opens PageSG. An interrupt during the sleep ends the polling
     * without opening it.
     */
    public void checkAdd(){
        new Thread(){
            public void run(){
                try {
                    sleep(200);
                    if(reciptConnection.ifEndUpload()){
                        goToSG();
                    }else{
                        checkAdd();
                    }
                } catch (InterruptedException ignored) {}

            }
        }.start();
    }

    /**
     * Opens PageSG with the command extra set to 5. It is called from the polling thread started
     * by checkAdd.
     */
    private void goToSG(){
        Intent i=new Intent(this,PageSG.class);
        i.putExtra("command",5);
        startActivity(i);
    }
}
