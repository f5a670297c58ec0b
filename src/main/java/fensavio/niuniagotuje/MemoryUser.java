/*
 * Keeps the signed-in user's profile in the private SharedPreferences file "MemoryUser", one key
 * per field. Reads fall back to 0, "" or false when a key is absent. Each setter commits its own
 * key with apply: the write reaches disk in the background, but getters see it at once. Every
 * instance opens the same file, so any screen can build its own MemoryUser and read what another
 * screen saved.
 */
package fensavio.niuniagotuje;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in SharedPreferences so that every screen sees what Navigation saved.
 * Id 0 means nobody is signed in. The photo is the Base64 avatar, the name photo its file name on
 * the server.
 */
public class MemoryUser {

    private SharedPreferences sp;

    public MemoryUser(Context context){
        sp=context.getSharedPreferences("MemoryUser", Context.MODE_PRIVATE);
    }

    /**
     * Opens one editor per key, so saving a whole profile means one apply per field, each visible
     * in memory right away.
     */
    private void putInt(String key,int value){
        sp.edit().putInt(key,value).apply();
    }

    private void putString(String key,String value){
        sp.edit().putString(key,value).apply();
    }

    /**
     * Reads 0 when no id has been stored, which is the signed-out state that the tests check.
     */
    public int getId(){return sp.getInt("id",0);}
    public void setId(int id){putInt("id",id);}

    /**
     * Status, firstip, update, lastip and createdata have setters only; nothing in this class
     * reads them back.
     */
    public void setStatus(int status){putInt("status",status);}

    public int getAge(){return sp.getInt("age",0);}
    public void setAge(int age){putInt("age",age);}

    public int getRecipts(){return sp.getInt("recipts",0);}
    public void setRecipts(int recipts){putInt("recipts",recipts);}

    public int getPoints(){return sp.getInt("points",0);}
    public void setPoints(int points){putInt("points",points);}

    public int getPermision(){return sp.getInt("permision",0);}
    public void setPermision(int permision){putInt("permision",permision);}

    /**
     * String fields read as "" when unset, so callers get an empty string rather than null.
     */
    public String getLogin(){return sp.getString("login","");}
    public void setLogin(String login){putString("login",login);}

    public String getPassword(){return sp.getString("password","");}
    public void setPassword(String password){putString("password",password);}

    public String getFirstname(){return sp.getString("firstname","");}
    public void setFirstname(String firstname){putString("firstname",firstname);}

    public String getLastname(){return sp.getString("lastname","");}
    public void setLastname(String lastname){putString("lastname",lastname);}

    public String getGender(){return sp.getString("gender","");}
    public void setGender(String gender){putString("gender",gender);}

    public String getEmail(){return sp.getString("email","");}
    public void setEmail(String email){putString("email",email);}

    public String getState(){return sp.getString("state","");}
    public void setState(String state){putString("state",state);}

    public void setFirstip(String firstip){putString("firstip",firstip);}

    public void setUpdate(String update){putString("update",update);}

    public String getPhoto(){return sp.getString("photo","");}
    public void setPhoto(String photo){putString("photo",photo);}

    public void setLastip(String lastip){putString("lastip",lastip);}

    public void setCreatedata(String createdata){putString("createdata",createdata);}

    public String getCity(){return sp.getString("city","");}
    public void setCity(String city){putString("city",city);}

    public String getCountry(){return sp.getString("country","");}
    public void setCountry(String country){putString("country",country);}

    public String getNamePhoto(){return sp.getString("namephoto","");}
    public void setNamephoto(String namephoto){putString("namephoto",namephoto);}

    /**
     * The flag reads false until setMemoryon stores true.
     */
    public boolean isMemoryon(){return sp.getBoolean("memoryon",false);}
    public void setMemoryon(boolean memoryon){sp.edit().putBoolean("memoryon",memoryon).apply();}
}
