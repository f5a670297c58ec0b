/*
 * Plain data holder that Gson fills from one JSON object of user details, every field as text.
 * Each public field is bound by @SerializedName to the JSON key spelled the same way, so renaming
 * a Java field leaves the wire format alone, while editing an annotation changes which key is
 * read.
 */
package fensavio.niuniagotuje;

import com.google.gson.annotations.SerializedName;

public class User {
	@SerializedName("id")
	public String id;
	
	@SerializedName("login")
	public String login;
	
	@SerializedName("firstname")
	public String firstname;
	
	@SerializedName("lastname")
	public String lastname;
	
	@SerializedName("photo")
	public String photo;
	
	@SerializedName("gender")
	public String gender;
	
	@SerializedName("email")
	public String email;
	
	@SerializedName("age")
	public String age;
	
	@SerializedName("permision")
	public String permision;
	
	@SerializedName("country")
	public String country;
	
	@SerializedName("city")
	public String city;
	
	@SerializedName("state")
	public String state;
	
	@SerializedName("recipts")
	public String recipts;
	
	/**
	 * Kept as text even though it holds a number; UserConnect runs Integer.parseInt on it, so a
	 * non-numeric value there throws.
	 */
	@SerializedName("status")
	public String status;
	
	@SerializedName("points")
	public String points;
	
	@SerializedName("password")
	public String password;
	
	@SerializedName("createdata")
	public String createdata;
	
	@SerializedName("update")
	public String update;
	
	@SerializedName("firstip")
	public String firstip;
	
	@SerializedName("lastip")
	public String lastip;
	
}
