/*
 * Turns a user's recipes into list rows. Each row shows the recipe's name, its create and update
 * text and a thumbnail bitmap. Tapping the image opens Recipts and the edit button opens
 * PageEditRecipts, both given the recipe id under "rid". The delete button opens a confirmation
 * dialog. Confirming passes the user id from MemoryUser and the recipe id to
 * ConnectRecipt.deleteRecipts, then starts PageSG with command 4.
 */
package fensavio.niuniagotuje;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MyReciptList extends ArrayAdapter <String> {
    /**
     * The hosting activity, used for inflating rows, loading the font asset, building dialogs and
     * starting activities.
     */
    private final Activity con;
    private String[] name;
    /**
     * Supplies each row's text and the id that the click handlers send on; it is indexed by the
     * same position as the list.
     */
    private MyRecipts[] myr;
    /**
     * Thumbnails, indexed by the same position as myr.
     */
    private Bitmap[] bit;
    private Typeface typeface;
    private ConnectRecipt connectRecipt;
    private MemoryUser memoryUser;

    //-------------------------------------------
    //Array Adaptaer
    public MyReciptList(Activity context, String[] namer, MyRecipts[] mys, Bitmap[] bits) {
        // The row count comes from namer, while myr and bit are read at each position, so both
        // need at least as many entries as namer.
        super(context, R.layout.options_list, namer);

        con = context;
        name = namer;
        myr = mys;
        bit = bits;

        typeface = Typeface.createFromAsset(con.getAssets(), "fonts/graviolasoftmediumitalic2.ttf");

        // Created once per adapter and shared by the delete dialog of every row.
        connectRecipt = new ConnectRecipt();
        memoryUser = new MemoryUser(con);
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflet=con.getLayoutInflater();
        View rowView = inflet.inflate(R.layout.options_list, null, true);

        //-------- Nazwa
        TextView txtTitle = rowView.findViewById(R.id.textView57);
        txtTitle.setTypeface(typeface);
        txtTitle.setText(myr[position].name);

        //-------- Data add
        TextView addData = rowView.findViewById(R.id.textView59);
        addData.setTypeface(typeface);
        // The stored create and update strings are shown as they are, with only a short prefix
        // added.
        addData.setText("Add: "+myr[position].create);


        //------- Data update
        TextView editata = rowView.findViewById(R.id.textView58);
        editata.setTypeface(typeface);
        editata.setText("Upd: "+myr[position].update);

        //-------- Image
        final ImageView miniImg = rowView.findViewById(R.id.imageView102);
        miniImg.setImageBitmap(bit[position]);
        miniImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {

                Intent i = new Intent(con, Recipts.class);
                i.putExtra("rid",myr[position].id );
                con.startActivity(i);

            }
        });

        //-------Edit
        Button edit = rowView.findViewById(R.id.button34);
        edit.setTypeface(typeface);
        edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {

                Intent i = new Intent(con, PageEditRecipts.class);
                i.putExtra("rid",myr[position].id );
                con.startActivity(i);

            }
        });

        //-------Delete
        Button delete = rowView.findViewById(R.id.button35);
        delete.setTypeface(typeface);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // The name is used only for the dialog message; the id is what identifies the
                // recipe to delete.
                queryDelete(myr[position].name,myr[position].id);
            }
        });


        return  rowView;
    }


    //----------------------------------------
    //---------------------------------------
    //
    //Query Delete
    //
    //
    private void queryDelete(String namer, final String rid){

        final Dialog dp = new Dialog(con);
        dp.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dp.setContentView(R.layout.options_query);
        // Only the layout itself is visible around the dialog.
        dp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView mess = dp.findViewById(R.id.textView60);
        mess.setTypeface(typeface);
        // The message is the string resource followed by the recipe name in double quotes and then
        // " ?".
        mess.setText(con.getString(R.string.Myr_que_delete)+"\""+namer+"\" ?");

        //----Button Yes
        final Button yesb =dp.findViewById(R.id.button37);
        yesb.setTypeface(typeface);
        yesb.setText(con.getString(R.string.Myr_que_delete_buttom));
        yesb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                //deleteRecipts
                connectRecipt.deleteRecipts(Integer.toString(memoryUser.getId()),rid);

              dp.dismiss();

              // After the delete call the dialog is closed and PageSG is opened, rather than this
              // adapter's arrays being changed.
              goToSG();

            }
        });

        //-----Button no
        final Button nob =dp.findViewById(R.id.button36);
        nob.setTypeface(typeface);
        nob.setText(con.getString(R.string.Myr_que_cancel_delete_buttom));
        nob.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Cancelling only closes the dialog, so no request is sent.
                dp.dismiss();

            }
        });

        //----------Show
        dp.show();

    }

    private void goToSG(){
        Intent i = new Intent(con,PageSG.class);
        // PageSG receives the integer 4 under the key "command".
        i.putExtra("command", 4);

        con.startActivity(i);

    }
}
