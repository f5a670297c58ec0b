/*
 * Gson maps one recipe's JSON object onto these public String fields by their @SerializedName
 * keys. Recipts reads name, recipt, masterid and step1 to step8 from it. A key absent from the
 * JSON leaves its field null, and Recipts uses null to leave a step hidden.
 */
package fensavio.niuniagotuje;

import com.google.gson.annotations.SerializedName;

public class SingleRecipt {

    @SerializedName("reciptsid")
    public String reciptsid;

    @SerializedName("name")
    public String name;

    /**
     * Recipts shows this text with every comma replaced by a line break.
     */
    @SerializedName("recipt")
    public String recipt;

    @SerializedName("dificul")
    public String dificul;

    @SerializedName("kind")
    public String kind;

    @SerializedName("category")
    public String category;

    @SerializedName("picm")
    public String picm;

    @SerializedName("dataadd")
    public String dataadd;

    @SerializedName("datamod")
    public String datamod;

    /**
     * Recipts parses this with Integer.parseInt and compares it to the current user id. A
     * non-numeric value throws there.
     */
    @SerializedName("masterid")
    public String masterid;

    @SerializedName("step1")
    public String step1;

    @SerializedName("step2")
    public String step2;

    @SerializedName("step3")
    public String step3;

    @SerializedName("step4")
    public String step4;

    @SerializedName("step5")
    public String step5;

    @SerializedName("step6")
    public String step6;

    @SerializedName("step7")
    public String step7;

    @SerializedName("step8")
    public String step8;

    @SerializedName("step9")
    public String step9;

    @SerializedName("step10")
    public String step10;

    @SerializedName("pic1")
    public String pic1;

    @SerializedName("pic2")
    public String pic2;

    @SerializedName("pic3")
    public String pic3;

    @SerializedName("pic4")
    public String pic4;

    @SerializedName("pic5")
    public String pic5;

    @SerializedName("pic6")
    public String pic6;

    @SerializedName("pic7")
    public String pic7;

    @SerializedName("pic8")
    public String pic8;

    @SerializedName("pic9")
    public String pic9;

    @SerializedName("pic10")
    public String pic10;

}
