package fensavio.niuniagotuje;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson: one search result. A single entry named "0" means nothing was found.
 */
public class FindRecipt {
    @SerializedName("ids")
    public String ids;
    @SerializedName("name")
    public String name;
    @SerializedName("pict")
    public String pict;

}
