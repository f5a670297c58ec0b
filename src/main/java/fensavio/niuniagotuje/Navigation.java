/*
 * Builds the app's dialog menus (login, account panel, password recovery, help message and recipe
 * search) and starts other activities with intent extras. The userId read from MemoryUser at
 * construction decides whether runUser shows the account panel or the login dialog. Login is
 * asynchronous: logPanel hands the credentials to UserConnect, then checkWeHaveUser polls its
 * state on background threads and, on success, copies the returned User into MemoryUser and opens
 * PageSG. Search choices are written into fields by the spinner listeners and read when the search
 * button is pressed. Two static helpers convert the avatar between a Bitmap and a Base64 string so
 * it can be stored.
 */
package fensavio.niuniagotuje;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class Navigation {
    static final int PHOTO_PICKER_ID = 1;
    private ArrayAdapter<String> typeAdapter;
    private ArrayAdapter<String> kindAdapter;
    private Spinner typeSpinner;
    private Spinner kindSpinner;
    /**
     * Entries for the dish-type spinner; the chosen position, not the text, is what goes into
     * fType and then to PageFind.
     */
    private String[] rType = new String[] {"Wybierz typ",
            "Śniadanie","Obiad","Kolacja","Desery","Przekąski","Lunch","Napoje","Zupy","Ciasta","Inny"};
    /**
     * Entries for the cuisine spinner; the chosen position is stored in fKind.
     */
    private String[] rkind = new String[] {"Rodzaj kuchni",
            "Polska","Włoska","Francuska","Grecka","Hiszpańska","Angielska",
            "Węgierska","Niemiecka","USA","Bałkańska","Śródziemnomorska",
            "Meksykańska","Hinduska","Chińska","Wietnamska","Japońska","Rosyjska",
            "Perska","Inna"};
    /**
     * Spinner positions start at 0, the first array entry, which is also the value sent if the
     * user never touches a spinner.
     */
    private int fType = 0;
    private int fKind = 0;
    /**
     * Search text, captured from the search field only when the search button is clicked.
     */
    private String fQuer = "";
    /**
     * Read once from storage in the constructor, set from the server user on login and zeroed on
     * logout; any positive value makes runUser open the account panel.
     */
    private int userId;
    /**
     * Avatar fetched from UserConnect after a successful login; saveUserData encodes it to Base64
     * for storage.
     */
    private Bitmap avatar;
    private MemoryUser memoryUser;
    private MemoryUser adminMemory;
    private UserConnect userConnect;
    private User user;
    private Context context;
    private Activity activity;
    private Validator validator;
    private Typeface typeface;

    /**
     * Loads the custom font asset once and reuses it for every dialog widget. It reads the stored
     * id here only, so a Navigation created before a login keeps the id it saw at that time until
     * checkWeHaveUser or a logout changes the field.
     */
    public Navigation (Context con){
        context=con;
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/graviolasoftmediumitalic2.ttf");
        userConnect = new UserConnect();
        memoryUser = new MemoryUser(context);
        userId=memoryUser.getId();
        validator =new Validator();
    }


    /**
     * Opens PageSG with command 2; only saveUserData calls it, so it runs only after a successful
     * login has been stored.
     */
    private void goToSG (){
        Intent i = new Intent(context, PageSG.class);
        i.putExtra("command", 2);
        context.startActivity(i);
    }


    /**
     * Copies every field of the server User into MemoryUser, parsing id, status, age, recipts,
     * points and permision with Integer.parseInt. It runs inside the polling thread's try block,
     * so a non-numeric field or a null avatar throws there, the exception is dropped, the
     * remaining fields are not stored and goToSG is not reached.
     */
    private void saveUserData(){
        memoryUser.setId(Integer.parseInt(user.id));
        Log.d("mymes", "Id: "+user.id);
        memoryUser.setLogin(user.login);
        Log.d("mymes", "L:"+user.id);
        memoryUser.setPassword(user.password);
        memoryUser.setFirstname(user.firstname);
        memoryUser.setLastname(user.lastname);
        memoryUser.setGender(user.gender);
        memoryUser.setStatus(Integer.parseInt(user.status));
        Log.d("mymes", "St:"+user.status);
        memoryUser.setAge(Integer.parseInt(user.age));
        memoryUser.setEmail(user.email);
        memoryUser.setState(user.state);
        memoryUser.setFirstip(user.firstip);
        memoryUser.setRecipts(Integer.parseInt(user.recipts));
        Log.d("mymes", "rec:"+user.recipts);
        memoryUser.setPoints(Integer.parseInt(user.points));
        Log.d("mymes", "poi:"+user.points);
        memoryUser.setUpdate(user.update);
        Log.d("mymes", "up:"+user.update);
        memoryUser.setPhoto(bitmapToString(avatar));
        memoryUser.setNamephoto(user.photo);
        memoryUser.setPermision(Integer.parseInt(user.permision));
        Log.d("mymes", "per: "+user.permision);
        memoryUser.setLastip(user.lastip);
        memoryUser.setCreatedata(user.createdata);
        Log.d("mymes", "cre: "+user.createdata);
        memoryUser.setCity(user.city);
        memoryUser.setCountry(user.country);
        goToSG();
    }


    /**
     * Resets the in-memory id and every stored field to 0 or an empty string, turns the memory
     * flag off and asks UserConnect to reset its user, so the next runUser opens the login dialog.
     */
    public void clearSaveData (){
        userId=0;
        memoryUser.setId(0);
        memoryUser.setLogin("");
        memoryUser.setPassword("");
        memoryUser.setFirstname("");
        memoryUser.setLastname("");
        memoryUser.setGender("");
        memoryUser.setStatus(0);
        memoryUser.setAge(0);
        memoryUser.setEmail("");
        memoryUser.setState("");
        memoryUser.setFirstip("");
        memoryUser.setRecipts(0);
        memoryUser.setPoints(0);
        memoryUser.setUpdate("");
        memoryUser.setPhoto("");
        memoryUser.setNamephoto("");
        memoryUser.setPermision(0);
        memoryUser.setLastip("");
        memoryUser.setCreatedata("");
        memoryUser.setCity("");
        memoryUser.setCountry("");
        memoryUser.setMemoryon(false);
        userConnect.resetUser();
    }


    /**
     * A positive id counts as logged in; 0, which is also what clearSaveData stores, shows the
     * login dialog.
     */
    public void runUser () {
        if (userId>0){
            adminPanel();
        } else {
            logPanel();
        }
    }


    public void runFind () {
        findPanel();
    }


    /**
     * Help dialog: sends an email address and message text through UserConnect, then shows a
     * confirmation or an error in a separate message dialog.
     */
    private void helpPanel(){
        final Dialog di = new Dialog(context);
        di.getWindow().setGravity(Gravity.CENTER);
        di.setContentView(R.layout.options_help);
        di.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView t1 = di.findViewById(R.id.textView63);
        TextView t2 = di.findViewById(R.id.textView67);
        TextView t3 = di.findViewById(R.id.textView68);
        final EditText e1 = di.findViewById(R.id.editText27);
        final EditText e2 = di.findViewById(R.id.editText28);
        Button b1 = di.findViewById(R.id.button41);
        Button b2 = di.findViewById(R.id.button42);

        // Logged-in users get their stored email prefilled; otherwise the field starts empty.
        if (userId>0) e1.setText (memoryUser.getEmail());

        t1.setTypeface(typeface);
        t2.setTypeface(typeface);
        t3.setTypeface(typeface);
        e1.setTypeface(typeface);
        e2.setTypeface(typeface);
        b1.setTypeface(typeface);
        b2.setTypeface(typeface);

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help dialog closes in both branches; the message is sent only when the
                // address passes checkMail, and the result is reported through vievMessage.
                if ( validator.checkMail(e1.getText().toString())==true){
                    di.dismiss();
                    userConnect.sendHelpMessage(e1.getText().toString(),e2.getText().toString());
                    vievMessage(context.getString(R.string.help_send_help));
                } else {
                    di.dismiss();
                    vievMessage(context.getString(R.string.Navi_send_mess_wrong));
                }
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                di.dismiss();
            }
        });
        di.show();
    }


    /**
     * Search dialog: two spinners and a text field feed fKind, fType and fQuer, and the search
     * button passes all three to PageFind.
     */
    private void findPanel(){
        final Dialog di = new Dialog(context);
        di.getWindow().setGravity(Gravity.CENTER);
        di.setContentView(R.layout.options_find);
        di.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView t1 = di.findViewById(R.id.textView36);
        t1.setTypeface(typeface);

        // The spinner and adapter fields are replaced each time the dialog opens, so they always
        // refer to the most recent search dialog.
        kindSpinner = di.findViewById(R.id.spinner2);
        typeSpinner = di.findViewById(R.id.spinner);

        kindAdapter = new ArrayAdapter<String>(context, R.layout.spiner_element, R.id.textView32,  rkind);
        typeAdapter = new ArrayAdapter<String>(context, R.layout.spiner_element, R.id.textView32,  rType);

        kindSpinner.setAdapter(kindAdapter);
        typeSpinner.setAdapter(typeAdapter);

        // Each selection overwrites fKind with the spinner position; with no selection the earlier
        // value, starting at 0, is kept.
        kindSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        fKind = position;
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        typeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        fType = position;
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        Button b1 = di.findViewById(R.id.button12);
        b1.setTypeface(typeface);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                di.dismiss();
            }
        });
        Button b2 = di.findViewById(R.id.button13);
        b2.setTypeface(typeface);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, not when the dialog opened. The dialog is not
                // dismissed here, so it stays open behind PageFind.
                EditText et1 = di.findViewById(R.id.editText5);
                fQuer = et1.getText().toString();
                goToFind();
            }
        });
        di.show();
    }


    /**
     * Shows a one-button information dialog with the given text; all confirmation and error
     * feedback in this class goes through it.
     */
    public void vievMessage(String mess){
        final Dialog dm = new Dialog(context);
        dm.getWindow().setGravity(Gravity.CENTER);
        dm.setContentView(R.layout.options_info);
        dm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvm = dm.findViewById(R.id.textView40);
        tvm.setTypeface(typeface);
        tvm.setText(mess);
        Button bum = dm.findViewById(R.id.button16);
        bum.setTypeface(typeface);
        bum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dm.dismiss();
            }
        });
        dm.show();
    }


    /**
     * Password recovery dialog: a valid email is passed to UserConnect.getPassword; an invalid one
     * sends no request and shows an error instead.
     */
    private void userGetPassword(){
        final Dialog dp = new Dialog(context);
        dp.getWindow().setGravity(Gravity.CENTER);
        dp.setContentView(R.layout.options_get_password);
        dp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvp = dp.findViewById(R.id.textView39);
        tvp.setTypeface(typeface);
        final EditText etp = dp.findViewById(R.id.editText);
        etp.setTypeface(typeface);
        Button bup1 = dp.findViewById(R.id.button14);
        bup1.setTypeface(typeface);
        bup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A local Validator is created here; it hides the validator field inside this
                // listener.
                Validator validator = new Validator();
                if ( validator.checkMail(etp.getText().toString())==true){
                    userConnect.getPassword(etp.getText().toString());
                    dp.dismiss();
                    vievMessage(context.getString(R.string.Navi_send_mess_ok));
                } else {
                    dp.dismiss();
                    vievMessage(context.getString(R.string.Navi_send_mess_wrong));
                }
            }
        });
        Button bup2 = dp.findViewById(R.id.button6);
        bup2.setTypeface(typeface);
        bup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dp.dismiss();
            }
        });
        dp.show();
    }


    /**
     * Account panel for a logged-in user: shows the stored avatar, login, points and recipe count,
     * and offers logout, add recipe, my recipes and user page actions.
     */
    private void adminPanel(){
        final Dialog da = new Dialog(context);
        // A fresh MemoryUser is created for each panel, so the values shown are those stored at
        // the time the panel opens.
        adminMemory = new MemoryUser(context);
        da.getWindow().setGravity(Gravity.CENTER);
        da.setContentView(R.layout.options_admin);
        da.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView iva = da.findViewById(R.id.imageView66);
        // The stored photo is the Base64 PNG written by saveUserData through bitmapToString and is
        // decoded back here.
        iva.setImageBitmap(stringToBitmap(adminMemory.getPhoto()));

        TextView tva = da.findViewById(R.id.textView33);
        tva.setTypeface(typeface);
        tva.setText(adminMemory.getLogin());

        TextView tva2 = da.findViewById(R.id.textView34);
        tva2.setTypeface(typeface);
        // Points and recipe count are stored as ints and turned into strings here, so a stored 12
        // shows as "Punkty: 12".
        tva2.setText("Punkty: "+ Integer.toString(adminMemory.getPoints()));

        TextView tva3 = da.findViewById(R.id.textView35);
        tva3.setTypeface(typeface);
        tva3.setText("Przepisy: "+Integer.toString(adminMemory.getRecipts()));

        Button bua = da.findViewById(R.id.button4);
        bua.setTypeface(typeface);
        bua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout clears storage and the UserConnect user before closing the dialog, then
                // opens PageSG with command 0 through goToSGe.
                clearSaveData();
                userId = 0;
                da.dismiss();
                goToSGe();
            }
        });

        Button bua2 = da.findViewById(R.id.button5);
        bua2.setTypeface(typeface);
        bua2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                da.dismiss();
            }
        });

        Button bua3 = da.findViewById(R.id.button);
        bua3.setTypeface(typeface);
        bua3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                da.dismiss();
                Intent i = new Intent(context, PageAddRecipts.class);
                // The current id goes to the next page as the "userId" extra; PageMyRecipts below
                // receives it the same way.
                i.putExtra("userId", userId);
                context.startActivity(i);
            }
        });

        Button bua4 = da.findViewById(R.id.button2);
        bua4.setTypeface(typeface);
        bua4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                da.dismiss();
                Intent i = new Intent(context, PageMyRecipts.class);
                i.putExtra("userId", userId);
                context.startActivity(i);
            }
        });

        Button bua5 = da.findViewById(R.id.button3);
        bua5.setTypeface(typeface);
        bua5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                da.dismiss();
                Intent i = new Intent(context, PageUser.class);
                // PageUser receives the string "0" under "timestamp", not an int.
                i.putExtra("timestamp", "0");
                context.startActivity(i);
            }
        });
        da.show();
    }


    /**
     * Login dialog: login, close, password recovery, registration and help buttons, each closing
     * this dialog before acting.
     */
    private void logPanel () {
        final Dialog dp = new Dialog(context);
        dp.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dp.setContentView(R.layout.options_users);
        dp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText uet1 = dp.findViewById(R.id.editText6);
        uet1.setTypeface(typeface);
        final EditText uet2 = dp.findViewById(R.id.editText4);
        uet2.setTypeface(typeface);
        Button b1 = dp.findViewById(R.id.button7);
        b1.setTypeface(typeface);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login request is sent before polling starts, so the first check after 100 ms
                // already applies to this request; the dialog closes at once and the result
                // arrives later through checkWeHaveUser.
                userConnect.getUserInfo (uet1.getText().toString(), uet2.getText().toString());
                dp.dismiss();
                checkWeHaveUser();
            }
        });
        Button b2 = dp.findViewById(R.id.button11);
        b2.setTypeface(typeface);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dp.dismiss();
            }
        });
        Button b3 = dp.findViewById(R.id.button9);
        b3.setTypeface(typeface);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dp.dismiss();
                userGetPassword();
            }
        });
        Button b4 = dp.findViewById(R.id.button8);
        b4.setTypeface(typeface);
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dp.dismiss();
                Intent i = new Intent(context, PageRegister.class);
                context.startActivity(i);
            }
        });
        Button b5 = dp.findViewById(R.id.button10);
        b5.setTypeface(typeface);
        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dp.dismiss();
                helpPanel();
            }
        });
        dp.show();
    }


    // Polls the login state; re-schedules itself until a final state is reached.
    private void checkWeHaveUser() {
        // Each attempt runs on a new thread that sleeps 100 ms and then reads checkUser, so an
        // answer that takes 1 s needs about ten threads in sequence.
        final Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                    // checkUser is called again for every branch tested. State 2 stores the user
                    // and opens PageSG with command 2. States 3, 4 and 5 open PageSG with
                    // Integer.MAX_VALUE minus 0, 1 or 2 (for example 2147483646 for state 4). Any
                    // other value schedules another attempt.
                    if (userConnect.checkUser() == 2) {
                        userId = Integer.parseInt((userConnect.getUser()).id);
                        user = (userConnect.getUser());
                        avatar = userConnect.getUserAvatar();
                        saveUserData();
                    } else if (userConnect.checkUser() == 3) {
                        Intent i = new Intent(context, PageSG.class);
                        i.putExtra("command", Integer.MAX_VALUE);
                        context.startActivity(i);
                    } else if (userConnect.checkUser() == 4) {
                        Intent i = new Intent(context, PageSG.class);
                        i.putExtra("command", Integer.MAX_VALUE - 1);
                        context.startActivity(i);
                    }  else if (userConnect.checkUser() == 5) {
                        Intent i = new Intent(context, PageSG.class);
                        i.putExtra("command", Integer.MAX_VALUE - 2);
                        context.startActivity(i);
                    } else {
                        // Starts a new thread instead of looping; any exception caught below ends
                        // the polling with no further attempt.
                        checkWeHaveUser();
                    }
                } catch (Exception e) {
                }
            }
        };
        timer.start();
    }



    /**
     * Compresses to PNG, where the quality argument has no effect because the format is lossless,
     * and encodes the bytes with Base64.DEFAULT, which inserts line breaks.
     */
    public static final String bitmapToString(Bitmap in){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }


    /**
     * Decodes with the same Base64 flag used by bitmapToString, so a string from bitmapToString
     * turns back into a Bitmap.
     */
    public static final Bitmap stringToBitmap(String in){
        byte [] bytes = Base64.decode(in,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * Sends the two spinner positions as ints and the query as a string under the extras fKind,
     * fType and fQuer.
     */
    private void goToFind (){
        Intent i = new Intent(context, PageFind.class);
        i.putExtra("fKind", fKind);
        i.putExtra("fType", fType);
        i.putExtra("fQuer", fQuer);
        context.startActivity(i);
    }


    /**
     * Opens PageSG with command 0; only the logout button calls it, after the saved data has been
     * cleared.
     */
    private void goToSGe (){
        Intent i = new Intent(context, PageSG.class);
        i.putExtra("command", 0);
        context.startActivity(i);
    }

}
