/*
 * Gson maps one JSON object onto this plain holder, with each field bound to the key in its
 * @SerializedName. It holds three families of 18 numbered String slots: picm, name and reciptsid.
 * It has no behavior of its own.
 */
package fensavio.niuniagotuje;

import com.google.gson.annotations.SerializedName;

public class SgRecipts {
    /**
     * Slots 1 to 18 are independent fields rather than an array. A key missing from the JSON
     * leaves its field null, so readers must check each slot.
     */
    @SerializedName("picm_1")
    public String picm_1;

    @SerializedName("picm_2")
    public String picm_2;

    @SerializedName("picm_3")
    public String picm_3;

    @SerializedName("picm_4")
    public String picm_4;

    @SerializedName("picm_5")
    public String picm_5;

    @SerializedName("picm_6")
    public String picm_6;

    @SerializedName("picm_7")
    public String picm_7;

    @SerializedName("picm_8")
    public String picm_8;

    @SerializedName("picm_9")
    public String picm_9;

    @SerializedName("picm_10")
    public String picm_10;

    @SerializedName("picm_11")
    public String picm_11;

    @SerializedName("picm_12")
    public String picm_12;

    @SerializedName("picm_13")
    public String picm_13;

    @SerializedName("picm_14")
    public String picm_14;

    @SerializedName("picm_15")
    public String picm_15;

    @SerializedName("picm_16")
    public String picm_16;

    @SerializedName("picm_17")
    public String picm_17;

    @SerializedName("picm_18")
    public String picm_18;


    /**
     * Numbered the same way as the picm slots, from 1 to 18.
     */
    @SerializedName("name_1")
    public String name_1;

    @SerializedName("name_2")
    public String name_2;

    @SerializedName("name_3")
    public String name_3;

    @SerializedName("name_4")
    public String name_4;

    @SerializedName("name_5")
    public String name_5;

    @SerializedName("name_6")
    public String name_6;

    @SerializedName("name_7")
    public String name_7;

    @SerializedName("name_8")
    public String name_8;

    @SerializedName("name_9")
    public String name_9;

    @SerializedName("name_10")
    public String name_10;

    @SerializedName("name_11")
    public String name_11;

    @SerializedName("name_12")
    public String name_12;

    @SerializedName("name_13")
    public String name_13;

    @SerializedName("name_14")
    public String name_14;

    @SerializedName("name_15")
    public String name_15;

    @SerializedName("name_16")
    public String name_16;

    @SerializedName("name_17")
    public String name_17;

    @SerializedName("name_18")
    public String name_18;


    /**
     * Ids are kept as Strings. Any numeric use needs parsing by the caller, and a null slot would
     * fail that parse.
     */
    @SerializedName("reciptsid_1")
    public String reciptsid_1;

    @SerializedName("reciptsid_2")
    public String reciptsid_2;

    @SerializedName("reciptsid_3")
    public String reciptsid_3;

    @SerializedName("reciptsid_4")
    public String reciptsid_4;

    @SerializedName("reciptsid_5")
    public String reciptsid_5;

    @SerializedName("reciptsid_6")
    public String reciptsid_6;

    @SerializedName("reciptsid_7")
    public String reciptsid_7;

    @SerializedName("reciptsid_8")
    public String reciptsid_8;

    @SerializedName("reciptsid_9")
    public String reciptsid_9;

    @SerializedName("reciptsid_10")
    public String reciptsid_10;

    @SerializedName("reciptsid_11")
    public String reciptsid_11;

    @SerializedName("reciptsid_12")
    public String reciptsid_12;

    @SerializedName("reciptsid_13")
    public String reciptsid_13;

    @SerializedName("reciptsid_14")
    public String reciptsid_14;

    @SerializedName("reciptsid_15")
    public String reciptsid_15;

    @SerializedName("reciptsid_16")
    public String reciptsid_16;

    @SerializedName("reciptsid_17")
    public String reciptsid_17;

    @SerializedName("reciptsid_18")
    public String reciptsid_18;
}
