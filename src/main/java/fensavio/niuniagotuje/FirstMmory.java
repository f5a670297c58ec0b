package fensavio.niuniagotuje;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The flag behind isfR, kept in SharedPreferences. False until set.
 */
public class FirstMmory {

    private SharedPreferences sp;

    public FirstMmory(Context context){
        sp=context.getSharedPreferences("FirstMmory", Context.MODE_PRIVATE);
    }

    public boolean isfR(){
        return sp.getBoolean("fR",false);
    }

    public void setfR(boolean fR){
        sp.edit().putBoolean("fR",fR).apply();
    }
}
