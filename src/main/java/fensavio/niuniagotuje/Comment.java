/*
 * Holds one comment as Gson reads it from JSON, all fields as strings; CommentEngine later swaps a
 * short picture file name for Base64 image data.
 */
package fensavio.niuniagotuje;

import com.google.gson.annotations.SerializedName;

public class Comment {
    @SerializedName("ids")
    public String ids;
    @SerializedName("useraddid")
    public String useraddid;
    @SerializedName("useraddlogin")
    public String useraddlogin;
    @SerializedName("useraddpicture")
    public String useraddpicture;
    @SerializedName("adddate")
    public String adddate;
    @SerializedName("source")
    public String source;
    @SerializedName("script")
    public String script;

}
