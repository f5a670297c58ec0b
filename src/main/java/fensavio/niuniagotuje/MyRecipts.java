/*
 * Gson fills each field of one recipe entry from the JSON key in its annotation, so id comes from
 * "ids".
 */
package fensavio.niuniagotuje;

import com.google.gson.annotations.SerializedName;

public class MyRecipts {
    @SerializedName("ids")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("pict")
    public String pict;
    @SerializedName("create")
    public String create;
    @SerializedName("update")
    public String update;

}
