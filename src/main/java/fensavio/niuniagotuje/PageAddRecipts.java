/*
 * Lets the user whose id arrives in the intent compose a recipe, then sends it through
 * ConnectRecipt and moves on once the upload reports completion. The recipe has a name, a
 * description, a type, a cuisine, a difficulty, up to ten step texts and up to eleven pictures.
 * onCreate builds the state and createIdElements wires every view; the spinner listeners copy
 * positions into reType, reKind, reLevel and reSteps, and the step spinner also shows or hides the
 * step layouts. Picture buttons record the target slot in imageId and open the gallery, and
 * onActivityResult fills bitmaps and nameBitmaps for that slot. The submit button runs valid,
 * addRecipts uploads pictures and the recipe, and checkAdd polls on background threads until
 * goToSG opens the next page.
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

import java.util.ArrayList;

public class PageAddRecipts extends Activity {

    private Navigation nv;
    private Validator validator;
    private MemoryUser mu;
    /**
     * Timestamp string made once per screen in onCreate; the same value is passed to every picture
     * upload and to the recipe upload, so all of them carry one shared value.
     */
    private String tg;
    /**
     * Index 0 of each list is a prompt, not a choice: valid rejects a stored position below 1, so
     * position 0 acts as nothing chosen. The position itself, not the text, is what gets sent with
     * the recipe.
     */
    private String[] rType = {"Wybierz typ","Śniadanie","Obiad","Kolacja","Desery","Przekąski","Lunch","Napoje","Zupy","Ciasta","Inny"}; //11
    private String[] rKind = {"Rodzaj kuchni","Polska","Włoska","Francuska","Grecka","Hiszpańska","Angielska","Węgierska","Niemiecka","USA","Bałkańska","Śródziemnomorska","Meksykańska",
            "Hinduska","Chińska","Wietnamska","Japońska","Rosyjska","Perska","Inna"};
    private String[] rLevel = {"Stopień trudności wykonania","Bardzo łatwe","Łatwe","Średnie","Trudne","Bardzo trudne"};
    /**
     * Position equals the number of steps: position 3 means three steps, so reSteps 3 shows the
     * first three layouts in all and limits picture uploads to slots 0 to 3.
     */
    private String[] rSteps = {"Liczba etapów przygotowana dania:","1","2","3","4","5","6","7","8","9","10"};

    private ProgressBar pb;

    /**
     * The ten step layouts l01 to l10 in order; the step spinner relies on this order to show the
     * first n and hide the rest.
     */
    private ArrayList<LinearLayout> all;

    /**
     * Taken from the "userId" intent extra, 0 when the extra is absent; sent as a string with the
     * recipe.
     */
    private int userId;
    /**
     * Last positions reported by the four spinners; all start at 0, the prompt position, so a
     * spinner left untouched fails validation.
     */
    private int reSteps;
    private int reType;
    private int reKind;
    private int reLevel;
    private Typeface tf;
    private Button bu01,bu02,bu03,bu04,bu05,bu06,bu07,bu08,bu09,bu10,bu11,bu12;
    private ImageView iv01,iv02,iv03,iv04,iv05,iv06,iv07,iv08,iv09,iv10,ivm,ivf,iva;
    private EditText etName,etScript,etE01,etE02,etE03,etE04,etE05,etE06,etE07,etE08,etE09,etE10;
    private CheckBox cb01;
    private TextView tv01,tv02,tv03,tv04,tv05,tv06,tv07,tv08,tv09,tv10,tv11;
    private Spinner sp01,sp02,sp03,sp04;
    private LinearLayout l01,l02,l03,l04,l05,l06,l07,l08,l09,l10;
    private ScrollView scv;
    private ArrayAdapter<String> aa1,aa2,aa3,aa4;
    /**
     * Request code for the gallery pick; onActivityResult ignores results carrying any other code.
     */
    static final int PHOTO_PICKER_ID = 1;
    /**
     * Picture slot chosen by the last picture button, 0 for the main picture and 1 to 10 for
     * steps; it is read when the gallery result arrives, so a later button press before that
     * result redirects it.
     */
    private int imageId;
    /**
     * Eleven parallel slots: bitmaps holds the scaled and possibly rotated image, and nameBitmaps
     * holds its file name, or the marker "*#pi" while no picture was picked. Slot 0 is the main
     * picture, which valid requires.
     */
    private Bitmap[] bitmaps;
    private String[] nameBitmaps;
    private ConnectRecipt cr;

    /**
     * Starts at 1 in onCreate; setOperation adds one per picture that will be uploaded and hands
     * the total to cr.
     */
    private int operation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_add_recipts);
        userId = this.getIntent().getIntExtra("userId", 0);
        reSteps=0;
        reType=0;
        reKind=0;
        reLevel=0;
        operation=1;

        nv = new Navigation(this);
        mu = new MemoryUser(this);
        validator = new Validator();
        tg=new TimestampGenerator().toString();
        // The font is loaded before createIdElements because every button, edit text, check box
        // and label gets it there.
        tf = Typeface.createFromAsset(getAssets(), "fonts/graviolasoftmediumitalic2.ttf");
        all = new ArrayList<LinearLayout>();
        // Every name slot starts as the marker, so the equals checks in valid, setOperation and
        // addRecipts never meet null and treat the slot as empty until a pick succeeds.
        bitmaps = new Bitmap[11];
        nameBitmaps = new String[11];
        nameBitmaps[0]="*#pi";
        nameBitmaps[1]="*#pi";
        nameBitmaps[2]="*#pi";
        nameBitmaps[3]="*#pi";
        nameBitmaps[4]="*#pi";
        nameBitmaps[5]="*#pi";
        nameBitmaps[6]="*#pi";
        nameBitmaps[7]="*#pi";
        nameBitmaps[8]="*#pi";
        nameBitmaps[9]="*#pi";
        nameBitmaps[10]="*#pi";
        cr = new ConnectRecipt();
        // Must run last: it fills all, and its listeners use tf, bitmaps and nameBitmaps, which
        // are created above.
        createIdElements();
    }

    /**
     * Looks up every view, applies the font and attaches listeners; it keeps no state of its own
     * beyond the fields it assigns.
     */
    private void createIdElements()
    {
        scv = findViewById(R.id.scrollView6);
        pb = findViewById(R.id.progressBar5);
        ivm = findViewById(R.id.imageView90);
        // Tapping a shown picture rotates it by 270 degrees and redisplays it; the rotated bitmap
        // replaces the slot, so the upload sends the rotated image, and four taps bring it back to
        // the start.
        ivm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[0]=RotateBitmap(bitmaps[0], 270);
                tSetImage(0, bitmaps[0]);
            }
        });
        bu01 = findViewById(R.id.button22);
        bu01.setTypeface(tf);
        // Each picture button stores its slot before opening the gallery: bu01 targets slot 0,
        // bu02 slot 1, and so on up to bu11 for slot 10.
        bu01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 0;
                getImageFromGalery();
            }
        });
        iv01 = findViewById(R.id.imageView91);
        iv01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[1]=RotateBitmap(bitmaps[1], 270);
                tSetImage(1, bitmaps[1]);
            }
        });
        bu02 = findViewById(R.id.button24);
        bu02.setTypeface(tf);
        bu02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 1;
                getImageFromGalery();
            }
        });
        iv02 = findViewById(R.id.imageView92);
        iv02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[2]=RotateBitmap(bitmaps[2], 270);
                tSetImage(2, bitmaps[2]);
            }
        });
        bu03 = findViewById(R.id.button25);
        bu03.setTypeface(tf);
        bu03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 2;
                getImageFromGalery();
            }
        });
        iv03 = findViewById(R.id.imageView93);
        iv03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[3]=RotateBitmap(bitmaps[3], 270);
                tSetImage(3, bitmaps[3]);
            }
        });
        bu04 = findViewById(R.id.button26);
        bu04.setTypeface(tf);
        bu04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 3;
                getImageFromGalery();
            }
        });
        iv04 = findViewById(R.id.imageView94);
        iv04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[4]=RotateBitmap(bitmaps[4], 270);
                tSetImage(4, bitmaps[4]);
            }
        });
        bu05 = findViewById(R.id.button27);
        bu05.setTypeface(tf);
        bu05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 4;
                getImageFromGalery();
            }
        });
        iv05 = findViewById(R.id.imageView95);
        iv05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[5]=RotateBitmap(bitmaps[5], 270);
                tSetImage(5, bitmaps[5]);
            }
        });
        bu06 = findViewById(R.id.button28);
        bu06.setTypeface(tf);
        bu06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 5;
                getImageFromGalery();
            }
        });
        iv06 = findViewById(R.id.imageView96);
        iv06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[6]=RotateBitmap(bitmaps[6], 270);
                tSetImage(6, bitmaps[6]);
            }
        });
        bu07 = findViewById(R.id.button29);
        bu07.setTypeface(tf);
        bu07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 6;
                getImageFromGalery();
            }
        });
        iv07 = findViewById(R.id.imageView97);
        iv07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[7]=RotateBitmap(bitmaps[7], 270);
                tSetImage(7, bitmaps[7]);
            }
        });
        bu08 = findViewById(R.id.button30);
        bu08.setTypeface(tf);
        bu08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 7;
                getImageFromGalery();
            }
        });
        iv08 = findViewById(R.id.imageView98);
        iv08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[8]=RotateBitmap(bitmaps[8], 270);
                tSetImage(8, bitmaps[8]);
            }
        });
        bu09 = findViewById(R.id.button31);
        bu09.setTypeface(tf);
        bu09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 8;
                getImageFromGalery();
            }
        });
        iv09 = findViewById(R.id.imageView99);
        iv09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[9]=RotateBitmap(bitmaps[9], 270);
                tSetImage(9, bitmaps[9]);
            }
        });
        bu10 = findViewById(R.id.button32);
        bu10.setTypeface(tf);
        bu10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 9;
                getImageFromGalery();
            }
        });
        iv10 = findViewById(R.id.imageView100);
        iv10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmaps[10]=RotateBitmap(bitmaps[10], 270);
                tSetImage(10, bitmaps[10]);
            }
        });
        bu11 = findViewById(R.id.button33);
        bu11.setTypeface(tf);
        bu11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageId = 10;
                getImageFromGalery();
            }
        });

        bu12 = findViewById(R.id.button23);
        bu12.setTypeface(tf);
        // bu12 submits; all checks and uploads happen in addRecipts.
        bu12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRecipts();
            }
        });
        //------------- LINER ELEMNT    -------------------
        l01 = findViewById(R.id.linearLayout2);
        // Added in step order, so index t in all matches step t+1 in the visibility loop of the
        // step spinner.
        all.add(l01);
        l02 = findViewById(R.id.linearLayout3);
        all.add(l02);
        l03 = findViewById(R.id.linearLayout4);
        all.add(l03);
        l04 = findViewById(R.id.linearLayout5);
        all.add(l04);
        l05 = findViewById(R.id.linearLayout6);
        all.add(l05);
        l06 = findViewById(R.id.linearLayout7);
        all.add(l06);
        l07 = findViewById(R.id.linearLayout8);
        all.add(l07);
        l08 = findViewById(R.id.linearLayout9);
        all.add(l08);
        l09 = findViewById(R.id.linearLayout10);
        all.add(l09);
        l10 = findViewById(R.id.linearLayout11);
        all.add(l10);

        //------------- EDIT  ELEMNT    -------------------
        etName = findViewById(R.id.editText14);
        etName.setTypeface(tf);
        etScript = findViewById(R.id.editText15);
        etScript.setTypeface(tf);
        etE01 = findViewById(R.id.editText16);
        etE01.setTypeface(tf);
        etE02 =findViewById(R.id.editText17);
        etE02.setTypeface(tf);
        etE03 = findViewById(R.id.editText18);
        etE03.setTypeface(tf);
        etE04 = findViewById(R.id.editText19);
        etE04.setTypeface(tf);
        etE05 = findViewById(R.id.editText20);
        etE05.setTypeface(tf);
        etE06 = findViewById(R.id.editText21);
        etE06.setTypeface(tf);
        etE07 = findViewById(R.id.editText22);
        etE07.setTypeface(tf);
        etE08 = findViewById(R.id.editText23);
        etE08.setTypeface(tf);
        etE09 = findViewById(R.id.editText24);
        etE09.setTypeface(tf);
        etE10 = findViewById(R.id.editText25);
        etE10.setTypeface(tf);

        //------------- CHECK  ELEMNT    -------------------
        cb01 = findViewById(R.id.checkBox4);
        cb01.setTypeface(tf);

        //------------- TEXT  ELEMNT    -------------------
        tv01 = findViewById(R.id.textView46);
        tv01.setTypeface(tf);
        tv02 = findViewById(R.id.textView47);
        tv02.setTypeface(tf);
        tv03 = findViewById(R.id.textView48);
        tv03.setTypeface(tf);
        tv04 = findViewById(R.id.textView49);
        tv04.setTypeface(tf);
        tv05 = findViewById(R.id.textView50);
        tv05.setTypeface(tf);
        tv06 = findViewById(R.id.textView51);
        tv06.setTypeface(tf);
        tv07 = findViewById(R.id.textView52);
        tv07.setTypeface(tf);
        tv08 = findViewById(R.id.textView53);
        tv08.setTypeface(tf);
        tv09 = findViewById(R.id.textView54);
        tv09.setTypeface(tf);
        tv10 = findViewById(R.id.textView55);
        tv10.setTypeface(tf);
        tv11 = findViewById(R.id.textView56);
        tv11.setTypeface(tf);

        //------------- SPINER  ELEMNT    -------------------
        sp01 = findViewById(R.id.spinner3);
        sp02 = findViewById(R.id.spinner4);
        sp03 = findViewById(R.id.spinner5);
        sp04 = findViewById(R.id.spinner6);

        // All four spinners share one row layout; the array index of each string is the position
        // the listener reports.
        aa1 = new ArrayAdapter<String>(this,R.layout.spiner_element,R.id.textView32,rType);
        aa2 = new ArrayAdapter<String>(this,R.layout.spiner_element,R.id.textView32,rKind);
        aa3 = new ArrayAdapter<String>(this,R.layout.spiner_element,R.id.textView32,rLevel);
        aa4 = new ArrayAdapter<String>(this,R.layout.spiner_element,R.id.textView32,rSteps);

        sp01.setAdapter(aa1);
        sp02.setAdapter(aa2);
        sp03.setAdapter(aa3);
        sp04.setAdapter(aa4);

        sp01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is stored; valid and addRecipts read it later.
                reType = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp02.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reKind = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp03.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reLevel = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp04.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Worked example: position 3 gives t values 0, 1 and 2 below 3, so l01 to l03
                // become visible and l04 to l10 are gone; position 0, the prompt, hides all ten.
                reSteps = position;
                int t=0;
                for(LinearLayout a : all)
                {
                    if(t<(position))
                    { a.setVisibility(View.VISIBLE);}
                    else
                    { a.setVisibility(View.GONE); }
                    t++;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // ivf and iva hand navigation to nv without running addRecipts.
        ivf = findViewById(R.id.imageView108);
        ivf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nv.runFind();
            }
        });

        iva= findViewById(R.id.imageView109);
        iva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nv.runUser();
            }
        });
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: each later check is guarded
     * by re == true, so the user sees exactly one message, the one for the earliest problem.
     * Returns true only when every check passes.
     */
    private boolean valid()
    {
        boolean re = true;
        // The name must have at least 5 characters; for example, "Zupa" with 4 fails with message
        // 01, and nothing after it is checked.
        if(etName.getText().toString().length()<5){ re=false;}
        if(re == false)
        {nv.vievMessage(getString(R.string.Add_rec_mes01));}

        if(re == true)
        {  re = validator.checkMess(etName.getText().toString());
            if(re == false)
            {nv.vievMessage(getString(R.string.Add_rec_mes02));}
        }

        if(re == true)
        { if(nameBitmaps[0].equals("*#pi")){re=false;
            nv.vievMessage(getString(R.string.Add_rec_mes03));} }

        if(re == true)
        { if(etScript.getText().toString().length()<2){re=false;
            nv.vievMessage(getString(R.string.Add_rec_mes04));} }

        if(re == true)
        {  re = validator.checkMess(etScript.getText().toString());
            if(re == false)
            {nv.vievMessage(getString(R.string.Add_rec_mes05));}
        }

        // Each spinner must be past its prompt at position 0, checked in the order type, cuisine,
        // difficulty, steps.
        if(re == true)
        { if(reType < 1 ){re=false;}
            if(re == false)
            {nv.vievMessage(getString(R.string.Add_rec_mes06));}
        }

        if(re == true)
        { if(reKind < 1 ){re=false;}
            if(re == false)
            {nv.vievMessage(getString(R.string.Add_rec_mes07));}
        }

        if(re == true)
        { if(reLevel < 1 ){re=false;}
            if(re == false)
            {nv.vievMessage(getString(R.string.Add_rec_mes08));}
        }

        if(re == true)
        { if(reSteps < 1 ){re=false;}
            if(re == false)
            {nv.vievMessage(getString(R.string.Add_rec_mes09));}
        }

        // The step 1 text is required; the texts of steps 2 to 10 below are checked by validator
        // only when non-empty, whatever reSteps is.
        if(re == true)
        {  if(etE01.getText().toString().length()<1){re=false;}
            if(re == false)
            {nv.vievMessage(getString(R.string.Add_rec_mes10));}
        }

        if(re == true)
        {  re = validator.checkMess(etE01.getText().toString());
            if(re == false)
            {nv.vievMessage(getString(R.string.Add_rec_mes11));}
        }

        if(re == true)
        {
            if(etE02.getText().toString().length()>0)
            { re = validator.checkMess(etE02.getText().toString());
                if(re == false)
                {nv.vievMessage(getString(R.string.Add_rec_mes12));}
            }
        }

        if(re == true)
        {
            if(etE03.getText().toString().length()>0)
            { re = validator.checkMess(etE03.getText().toString());
                if(re == false)
                {nv.vievMessage(getString(R.string.Add_rec_mes13));}
            }
        }

        if(re == true)
        {
            if(etE04.getText().toString().length()>0)
            { re = validator.checkMess(etE04.getText().toString());
                if(re == false)
                {nv.vievMessage(getString(R.string.Add_rec_mes14));}
            }
        }

        if(re == true)
        {
            if(etE05.getText().toString().length()>0)
            { re = validator.checkMess(etE05.getText().toString());
                if(re == false)
                {nv.vievMessage(getString(R.string.Add_rec_mes15));}
            }
        }

        if(re == true)
        {
            if(etE06.getText().toString().length()>0)
            { re = validator.checkMess(etE06.getText().toString());
                if(re == false)
                {nv.vievMessage(getString(R.string.Add_rec_mes16));}
            }
        }

        if(re == true)
        {
            if(etE07.getText().toString().length()>0)
            { re = validator.checkMess(etE07.getText().toString());
                if(re == false)
                {nv.vievMessage(getString(R.string.Add_rec_mes17));}
            }
        }

        if(re == true)
        {
            if(etE08.getText().toString().length()>0)
            { re = validator.checkMess(etE08.getText().toString());
                if(re == false)
                {nv.vievMessage(getString(R.string.Add_rec_mes18));}
            }
        }

        if(re == true)
        {
            if(etE09.getText().toString().length()>0)
            { re = validator.checkMess(etE09.getText().toString());
                if(re == false)
                {nv.vievMessage(getString(R.string.Add_rec_mes19));}
            }
        }

        if(re == true)
        {
            if(etE10.getText().toString().length()>0)
            { re = validator.checkMess(etE10.getText().toString());
                if(re == false)
                {nv.vievMessage(getString(R.string.Add_rec_mes20));}
            }
        }

        // The check box must be ticked, and its state becomes the result.
        if(re == true)
        {
            re = cb01.isChecked();
            if(re == false)
            {nv.vievMessage(getString(R.string.Add_rec_mes21));}
        }
        return re;
    }

    /**
     * Does nothing unless valid passes. It then fixes the operation count, swaps the form for the
     * progress bar, uploads each chosen picture in slots 0 to reSteps, sends the recipe and starts
     * polling with checkAdd.
     */
    public void addRecipts()
    {
        if(valid()) {
            // Runs before the loop, so cr receives the count before the first addImegeToSerwer
            // call.
            setOperation();
            scv.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            // With reSteps 3, slots 0 to 3 are examined; an empty slot keeps the marker, so the
            // recipe sends it in place of a file name.
            for(int i=0;i<(reSteps+1);i++)
            {
                if(nameBitmaps[i].equals("*#pi")==false)
                {cr.addImegeToSerwer(tg,nameBitmaps[i],bitmaps[i]);}
                else
                {nameBitmaps[i]="*#pi";}
            }
            // Pictures of steps above reSteps were not uploaded, so they go as "*#pi" too.
            for(int i=reSteps+1;i<11;i++)
            {nameBitmaps[i]="*#pi";}

            // All numbers go as decimal strings; the texts of all ten step fields are sent even
            // beyond reSteps, and the picture names follow in slot order 0 to 10.
            cr.addReciptToSerwer(Integer.toString(userId),tg,etName.getText().toString(),etScript.getText().toString(),
                    Integer.toString(reType),Integer.toString(reKind),Integer.toString(reLevel),Integer.toString(reSteps),
                    etE01.getText().toString(),etE02.getText().toString(),etE03.getText().toString(),etE04.getText().toString(),
                    etE05.getText().toString(),etE06.getText().toString(),etE07.getText().toString(),etE08.getText().toString(),
                    etE09.getText().toString(),etE10.getText().toString(),nameBitmaps[0],nameBitmaps[1],nameBitmaps[2],nameBitmaps[3],
                    nameBitmaps[4],nameBitmaps[5],nameBitmaps[6],nameBitmaps[7],nameBitmaps[8],nameBitmaps[9],nameBitmaps[10]);

                // Returns at once; the move to the next page happens later on a polling thread.
                checkAdd();
        }
    }

    /**
     * Counts uploads the same way addRecipts picks them, slots 0 to reSteps that do not hold the
     * marker. Example: a main picture plus pictures for steps 1 and 2 gives 1 + 3 = 4.
     */
    private void setOperation()
    {
        for(int i=0;i<(reSteps+1);i++) {
            if(nameBitmaps[i].equals("*#pi")==false) {operation++;}
        }
        cr.setOperation(operation);
    }

    /**
     * Opens the gallery for one image; the result comes back to onActivityResult with
     * PHOTO_PICKER_ID.
     */
    private void getImageFromGalery(){
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, PHOTO_PICKER_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes leave every slot as it was.
        if(requestCode==PHOTO_PICKER_ID && resultCode==RESULT_OK)
        {
                if(data != null)
                {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Reads the file path column for the picked item, and the bitmap is then
                    // decoded from that path. The cursor is closed however the block ends.
                    try (Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null)) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // The path column gives the file path from which the bitmap is decoded and
                        // the file name is taken.
                        String picturePath = cursor.getString(columnIndex);

                        // Opens and closes a stream on the picked item before decoding; an
                        // exception here reaches the catch before any slot is changed.
                        getContentResolver().openInputStream(selectedImage).close();
                        // The exception handler catches any failure while reading the cursor,
                        // decoding, scaling or naming. It then leaves nameBitmaps[imageId] as it
                        // was and shows nothing new.
                        bitmaps[imageId] = BitmapFactory.decodeFile(picturePath);
                        // Scales to a quarter of each side with truncation toward zero: a 4000 x
                        // 3000 photo becomes 1000 x 750, which shrinks what is shown and later
                        // uploaded.
                        bitmaps[imageId]=Bitmap.createScaledBitmap(bitmaps[imageId], (int)(bitmaps[imageId].getWidth()*0.25),(int)(bitmaps[imageId].getHeight()*0.25), true);
                        // Keeps only the text after the last slash: "/sdcard/DCIM/a.jpg" gives
                        // "a.jpg". Naming comes after decoding and scaling, so a failure in those
                        // leaves the name unchanged.
                        nameBitmaps[imageId]=picturePath.substring(picturePath.lastIndexOf("/")+1);
                        tSetImage(imageId, bitmaps[imageId]);
                    } catch (Exception e){
                    }
                }
        }
    }

    /**
     * Shows a bitmap in the image view of slot imId on the UI thread and makes that view visible;
     * any imId outside 0 to 10 matches no branch and changes nothing.
     */
    private void tSetImage(final int imId, final Bitmap value)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if(imId == 0) {
                    ivm.setImageBitmap(value);
                    ivm.setVisibility(View.VISIBLE); }
                if(imId == 1) {
                    iv01.setImageBitmap(value);
                    iv01.setVisibility(View.VISIBLE); }
                if(imId == 2) {
                    iv02.setImageBitmap(value);
                    iv02.setVisibility(View.VISIBLE); }
                if(imId == 3) {
                    iv03.setImageBitmap(value);
                    iv03.setVisibility(View.VISIBLE); }
                if(imId == 4) {
                    iv04.setImageBitmap(value);
                    iv04.setVisibility(View.VISIBLE); }
                if(imId == 5) {
                    iv05.setImageBitmap(value);
                    iv05.setVisibility(View.VISIBLE); }
                if(imId == 6) {
                    iv06.setImageBitmap(value);
                    iv06.setVisibility(View.VISIBLE); }
                if(imId == 7) {
                    iv07.setImageBitmap(value);
                    iv07.setVisibility(View.VISIBLE); }
                if(imId == 8) {
                    iv08.setImageBitmap(value);
                    iv08.setVisibility(View.VISIBLE); }
                if(imId == 9) {
                    iv09.setImageBitmap(value);
                    iv09.setVisibility(View.VISIBLE); }
                if(imId == 10){
                    iv10.setImageBitmap(value);
                    iv10.setVisibility(View.VISIBLE); }
            }
        });
    }

    /**
     * Returns a new bitmap turned by angle degrees, with filtering; createBitmap sizes the result
     * to the rotated bounds, so a 270 degree turn swaps width and height, and 1000 x 750 becomes
     * 750 x 1000.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Each call starts one thread that waits 200 ms and asks cr whether uploading has ended; if
     * not, it calls checkAdd again. Polling thus continues as a chain of short threads until
     * ifEndUpload returns true, and an interrupt ends the chain without leaving the page.
     */
    public void checkAdd()
    {
        Thread t = new Thread()
        {
            public void run() {
                try {
                    sleep(200);
                    if(cr.ifEndUpload())
                    {
                        // Called from the polling thread; it only builds an intent and starts the
                        // activity.
                        goToSG();
                    }
                    else
                    {
                        checkAdd();
                    }
                } catch (InterruptedException e) {}
            }
        };
        t.start();
    }

    private void goToSG()
    {
        // Opens PageSG with the extra "command" set to 3.
        Intent i = new Intent(this,PageSG.class);
        i.putExtra("command",3);
        startActivity(i);
    }
}
