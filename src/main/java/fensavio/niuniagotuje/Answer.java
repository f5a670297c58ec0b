/*
 * Holds one string field that Gson fills from the JSON key "is".
 */
package fensavio.niuniagotuje;

import com.google.gson.annotations.SerializedName;

public class Answer {
    @SerializedName("is")
    public String is;
}
