/*
 * Client for a recipe site's user account API: each public call starts its own background thread
 * that talks HTTP, then writes its outcome into instance fields, which the caller polls through
 * the getters instead of getting a return value. Sign-in runs getUserInfo and, on a usable
 * account, getImgsUser, moving weGetUser through its states; checkLogin and checkMail store an
 * Answer and then raise their flag. Form posts repeat one pattern: a URL-encoded body written as
 * UTF-8. getUserInfo does not reset weGetUser itself, so resetUser must run first or a poll can
 * see the previous run's code.
 */
package fensavio.niuniagotuje;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserConnect {
	
	private String connCode;
	private BufferedReader reader;
	/**
	 * Set by addImegeToSerwer once the upload returns without error; read through sendImage().
	 */
	private boolean addUserImage=false;
	/**
	 * Sign-in state read through checkUser(): 0 not started or reset, 1 user parsed with avatar
	 * still loading, 2 avatar loaded, 3 any failure, 4 account status 0, 5 account status 3.
	 */
	private int weGetUser=0;
	private boolean addNewUser=false;
	private User user=null;
	private Bitmap avatar=null;
	/**
	 * Replies stored by checkLogin and checkMail; null until their threads finish, so read them
	 * only after isAnswerLogin or isAnswerMail is true.
	 */
	private Answer login,mail;
	private boolean passwordIsChanges=false;
	private boolean answerLogin=false;
	private boolean answerMail=false;
	
	public boolean isAnswerMail() {
		return answerMail;
	}

	public boolean isAnswerLogin() {
		return answerLogin;
	}

	
	
	/**
	 * True when the stored answer is anything but "Y"; a failed lookup stores "Y" and so gives
	 * false. Throws if called before checkLogin has stored an answer.
	 */
	public boolean getPermisionLogin(){
		return !login.is.equals("Y");
	}
	
	public boolean getPermisionMail(){
		return !mail.is.equals("Y");
	}
	
	
	/**
	 * Credentials travel in the query string, each passed through Uri.encode so a space or &
	 * cannot split the parameters; the outcome arrives later through checkUser, getUser and
	 * getUserAvatar.
	 */
	public void getUserInfo(String ulogin,String uhaslo){
		
		user=null;
		final String loginUrl="https://recipes.example/NiuniaJsonApi?c=4&l="+Uri.encode(ulogin)+"&p="+Uri.encode(uhaslo);
		
		new Thread() {
			@Override
			public void run() {
				URL url;
				try {
					
					url = new URL(loginUrl);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					// Any status other than 200 ends the sign-in as state 3 without reading a
					// body.
					if (httpConn.getResponseCode() == 200) {
						
						String server_response = readStream(httpConn.getInputStream());
						// The server answers with the JSON literal null when no account matches,
						// and that text is not parsed into a user.
						if (!server_response.equals("null")){
							weGetUser=1;
							user = new Gson().fromJson( server_response, User.class );
							
							// Example: status "0" gives 4, "3" gives 5, and "1" starts the avatar
							// fetch, leaving state 1 until that thread sets 2 or 3. A non-numeric
							// status throws NumberFormatException, caught below as state 3.
							if (Integer.parseInt(user.status)==0){
								weGetUser=4;
							} else if (Integer.parseInt(user.status)==3){
								weGetUser=5;
							} else {
								getImgsUser(user.photo);
							}
							
							
						} else{
							weGetUser=3;
						}
					} else {
						weGetUser=3;
					}
				} catch (Exception e){
					// the sign-in failed: the caller stops waiting and shows it as such
					weGetUser=3;
				}
			}
		}.start();
		
	
		
	}
	
	/**
	 * Also clears user, so getUser returns null afterwards even if a sign-in had finished.
	 */
	public void checkLogin(String ulogin){
		user=null;
		
		// Command 7 queries the login; getPermisionLogin compares the reply's is field with "Y".
		final String loginUrl="https://recipes.example/NiuniaJsonApi?c=7&l="+Uri.encode(ulogin);
		
		new Thread() {
			@Override
			public void run() {
				URL url;
				try {
					
					url = new URL(loginUrl);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					if (httpConn.getResponseCode() == 200) {
						
						
						String server_response = readStream(httpConn.getInputStream());
						login = new Gson().fromJson( server_response, Answer.class );
						answerLogin=true;
						
					}
				} catch (Exception e){
				} finally {
					// with no answer the login counts as taken, so nothing is saved unchecked
					if (!answerLogin) {
						login = new Answer();
						login.is = "Y";
						answerLogin=true;
					}
				}
			}
		}.start();
		
	}
	/**
	 * Works like checkLogin with command 8, and likewise clears user.
	 */
	public void checkMail(String uMail){
		user=null;
		final String mailUrl="https://recipes.example/NiuniaJsonApi?c=8&l="+Uri.encode(uMail);
		
		new Thread() {
			@Override
			public void run() {
				URL url;
				try {
					
					url = new URL(mailUrl);
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					if (httpConn.getResponseCode() == 200) {
						
						
						String server_response = readStream(httpConn.getInputStream());
						mail = new Gson().fromJson( server_response, Answer.class );
						answerMail=true;
						
					}
				} catch (Exception e){
				} finally {
					// with no answer the mail counts as taken, so nothing is saved unchecked
					if (!answerMail) {
						mail = new Answer();
						mail.is = "Y";
						answerMail=true;
					}
				}
			}
		}.start();
		
	}
	
	/**
	 * Asks the mail endpoint, with command 6, to act for the given address; the outcome is only
	 * logged.
	 */
	public boolean getPassword(final String mail){
		boolean result=false;
		new Thread() {  
			@Override
			public void run() {
				URL url;
				try {
					url = new URL("https://recipes.example/SendEmail");
					HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
					
					// 10 s to read and 15 s to connect; every HttpURLConnection POST in this class
					// uses the same limits.
					urlCon.setReadTimeout(10000);
					urlCon.setConnectTimeout(15000);
					urlCon.setRequestMethod("POST");
					urlCon.setDoInput(true);
					urlCon.setDoOutput (true);
						
					Uri.Builder builder = new Uri.Builder()
					        .appendQueryParameter("com", "6")
					        .appendQueryParameter("mess", mail);
							
					String que=builder.build().getEncodedQuery();
					
					OutputStream os = urlCon.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(que);
					writer.flush();
					writer.close();
					os.close();
					
					// getResponseCode sends the request if it has not gone yet and blocks until
					// the status line arrives, so the body has to be written and closed first.
					if (urlCon.getResponseCode() == 200) {
						Log.d("mymes", "Ok");
					}
				} catch (Exception e){
				Log.d("mymes", "v1e "+e.getMessage());
				}
		   	}
		}.start();
		return result;
	}
	
	
	/**
	 * Clears only the upload, sign-in, new-user and two answer flags; user, avatar and
	 * passwordIsChanges keep their values.
	 */
	public void resetUser(){
		addUserImage=false;
		weGetUser=0;
		addNewUser=false;
		answerLogin=false;
		answerMail=false;
		
	}
	
	
	
	
	public boolean sendImage(){
		return addUserImage;
	}
	
	public boolean addNewUser(){
		return addNewUser;
	}
	
	public boolean isPasswordChanges(){
		return passwordIsChanges;
	}
	
	/**
	 * Posts command 10 with the message as body and a subject naming the sender's address; the
	 * query and status code are logged.
	 */
	public void sendHelpMessage(final String mail,final String message){
		new Thread() {  
			@Override
		  	public void run() {
				
				URL url;
				try {
					url = new URL("https://recipes.example/SendEmail");
					HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
					
					urlCon.setReadTimeout(10000);
					urlCon.setConnectTimeout(15000);
					urlCon.setRequestMethod("POST");
					urlCon.setDoInput(true);
					urlCon.setDoOutput (true);
						
					Uri.Builder builder = new Uri.Builder()
					        .appendQueryParameter("id","7")
					        .appendQueryParameter("com", "10")
					        .appendQueryParameter("mess", message)
					        .appendQueryParameter("mail", "contact@recipes.example")
					        .appendQueryParameter("subj", "Wiadomość od "+mail);
							
					String que=builder.build().getEncodedQuery();
					
					OutputStream os = urlCon.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(que);
					writer.flush();
					writer.close();
					os.close();
					
					int reCode=urlCon.getResponseCode();
					Log.d("mymes", "que "+que);
					Log.d("mymes", "R2a "+Integer.toString(reCode) );
					if (reCode == 200) {
						Log.d("mymes", "Wiadomość wysłana");
					}
				} catch (Exception e){
				Log.d("mymes", "v1e "+e.getMessage());
				}
		  	}
		}.start();
	}
	/**
	 * On status 200 sets passwordIsChanges, which nothing in this class sets back to false,
	 * resetUser included.
	 */
	public void changePassword(final String login,final String userId,final String oldPassword,final String newPassword){
		new Thread() {  
			@Override
		  	public void run() {
				
				URL url;
				try {
					url = new URL("https://recipes.example/SUser_password");
					HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
					
					urlCon.setReadTimeout(10000);
					urlCon.setConnectTimeout(15000);
					urlCon.setRequestMethod("POST");
					urlCon.setDoInput(true);
					urlCon.setDoOutput (true);
						
					Uri.Builder builder = new Uri.Builder()
					        .appendQueryParameter("na",login)
					        .appendQueryParameter("id", userId)
					        .appendQueryParameter("op", oldPassword)
					        .appendQueryParameter("np", newPassword);
							
					String que=builder.build().getEncodedQuery();
					
					OutputStream os = urlCon.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(que);
					writer.flush();
					writer.close();
					os.close();
					
					int reCode=urlCon.getResponseCode();
					
					if (reCode == 200) {
						passwordIsChanges=true;
						Log.d("mymes", "Hasło zmienione");
					}
				} catch (Exception e){}
		  	}
		}.start();
	}
	
	/**
	 * Posts the edited profile; compared with addNewUser it adds the user id and leaves out the
	 * password, and its outcome is only logged.
	 */
	public void changeUserData(final String timestamp,final String userID,final String login,final String firstName,final String lastName,final 
			String filename,final String gender,final String birtday,final String mail,final String country,final String state,final String city,final String aggry){
		new Thread() {  
			@Override
		  	public void run() {
				
				URL url;
				try {
					url = new URL("https://recipes.example/SUser_edit");
					HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
					
					urlCon.setReadTimeout(10000);
					urlCon.setConnectTimeout(15000);
					urlCon.setRequestMethod("POST");
					urlCon.setDoInput(true);
					urlCon.setDoOutput (true);
						
					Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("timest", timestamp)
					    .appendQueryParameter("login",login)
					    .appendQueryParameter("id", userID)
						.appendQueryParameter("fname", firstName)
					    .appendQueryParameter("lname", lastName)
					    .appendQueryParameter("fil", filename)
					    .appendQueryParameter("gender", gender)
					    .appendQueryParameter("mail", mail)
					    .appendQueryParameter("age", birtday)
					    .appendQueryParameter("country", country)
					    .appendQueryParameter("region", state)
					    .appendQueryParameter("city", city)
					    .appendQueryParameter("agry", aggry);   
					String que=builder.build().getEncodedQuery();
					
					OutputStream os = urlCon.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(que);
					writer.flush();
					writer.close();
					os.close();
					
					
					if (urlCon.getResponseCode() == 200) {
						Log.d("mymes", "Dane użytkownika zostały zmienione");
						
					}
				} catch (Exception e){
					Log.d("mymes", "v1e "+e.getMessage());
					
				}
				
				
		  	}
		}.start();
	}
	
	
	/**
	 * Returns "OK" as soon as the thread starts; poll addNewUser() for the result. On status 200
	 * it first starts sendMessage with command 1 and user id 0 for the new login, then sets the
	 * flag.
	 */
	public String addNewUser(final String timestamp,final String login,final String firstName,final String lastName,final 
			String filename,final String gender,final String birtday,final String mail,final String country,final String state,final String city,final String pass,final String agree){
		new Thread() {  
			@Override
		  	public void run() {
				
				URL url;
				try {
					url = new URL("https://recipes.example/SUser");
					HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
					
					urlCon.setReadTimeout(10000);
					urlCon.setConnectTimeout(15000);
					urlCon.setRequestMethod("POST");
					urlCon.setDoInput(true);
					urlCon.setDoOutput (true);
						
					Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("timest", timestamp)
					    .appendQueryParameter("login",login)
						.appendQueryParameter("fname", firstName)
					    .appendQueryParameter("lname", lastName)
					    .appendQueryParameter("fil", filename)
					    .appendQueryParameter("gender", gender)
					    .appendQueryParameter("mail", mail)
					    .appendQueryParameter("age", birtday)
					    .appendQueryParameter("country", country)
					    .appendQueryParameter("region", state)
					    .appendQueryParameter("city", city)
					    .appendQueryParameter("pass", pass)
					    .appendQueryParameter("agry", agree);   
					String que=builder.build().getEncodedQuery();
					
					OutputStream os = urlCon.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(que);
					writer.flush();
					writer.close();
					os.close();
					
					
					if (urlCon.getResponseCode() == 200) {
						Log.d("mymes", "v1 OK");
						sendMessage(1,0,login,"");
						addNewUser=true;
					}
				} catch (Exception e){
					Log.d("mymes", "v1e "+e.getMessage());
					
				}
				
				
		  	}
		}.start();
		return "OK";
	}
	
	/**
	 * Sends a multipart form: part file holds the bitmap as JPEG bytes at quality 100 under the
	 * name name+"avatar.png", and part ids holds the timestamp.
	 */
	public void addImegeToSerwer(final String timestamp,final String name,final Bitmap bitmap){
		new Thread() {
			@Override
		  	public void run() {
		  		HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost("https://recipes.example/UploadFile");
	            
	            try {
	            	ByteArrayOutputStream bao = new ByteArrayOutputStream();
	            	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
	            	byte[] ba = bao.toByteArray();
	            	
	            	Log.d("mymes", "add-A ///////////////////////////////////////////");
	            	StringBody id =new StringBody(timestamp);
	            	
	            	MultipartEntity reqEntity = new MultipartEntity();
	                
	                reqEntity.addPart("file",new ByteArrayBody(ba, name+"avatar.png"));
	                reqEntity.addPart("ids",id);
	                
	                Log.d("mymes", "add-A");
	                httppost.setEntity(reqEntity);
	                Log.d("mymes", "Requesting : " + httppost.getRequestLine());
	                ResponseHandler<String> responseHandler = new BasicResponseHandler();
	                // BasicResponseHandler throws on a status of 300 or more, so reaching the next
	                // lines means the server accepted the upload.
	                String responseBody = httpclient.execute(httppost, responseHandler);
	                Log.d("mymes", "responseBody : " + responseBody);
	                addUserImage = true;
	            } catch (Exception e) {
	            	Log.d("mymes", "v1e "+e.getMessage());
	            } finally {
	                // The client is built per call, so shutting its connection manager down here
	                // frees its connections whether or not execute threw.
	                httpclient.getConnectionManager().shutdown();
	            }
		  	}
		  }.start();
	}
	
	
	
	/**
	 * Second step of sign-in, started from getUserInfo's thread once a user with an ordinary
	 * status is parsed; the file name is appended to the path as given. It moves weGetUser from 1
	 * to 2 on a 200 reply, or to 3 otherwise.
	 */
	private void getImgsUser(final String nameFile){
		final String urlImgs="https://recipes.example/images/users/"+nameFile;
		
		new Thread() {
			@Override
		  	public void run() {
					URL url;
					try {
						url = new URL(urlImgs);
						HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
						if (httpConn.getResponseCode() == 200) {
							avatar = BitmapFactory.decodeStream(httpConn.getInputStream());
							weGetUser=2;
						} else {
							weGetUser=3;
						}
					} catch (Exception e){
						weGetUser=3;
					}
			  	}
			}.start();	
		
		
		
	}
	
	
	/**
	 * Null until getUserInfo parses a reply, and null again once getUserInfo, checkLogin or
	 * checkMail starts.
	 */
	public User getUser(){
		return user;
	}
	
	/**
	 * Neither getUserInfo nor resetUser clears this, so after a failed sign-in it can still hold
	 * an earlier image.
	 */
	public Bitmap getUserAvatar(){
		return avatar;
	}
	
	public int checkUser(){
		return weGetUser;
	}
	
	/**
	 * Lines are joined without their separators, so "a\nb" comes back as "ab"; on an IOException
	 * the text read so far is returned and the reader is still closed.
	 */
	private String readStream(InputStream in) {
		  BufferedReader reader = null;
		  StringBuffer response = new StringBuffer();
		  try {
		    reader = new BufferedReader(new InputStreamReader(in));
		    String line = "";
		    while ((line = reader.readLine()) != null) {
		      response.append(line);
		    }
		  } catch (IOException e) {
		    e.printStackTrace();
		  } finally {
		    if (reader != null) {
		      try {
		        reader.close();
		      } catch (IOException e) {
		        e.printStackTrace();
		      }
		    }
		  }   
		  return response.toString();
	}
	
	
	/**
	 * PNG is lossless, so the quality of 100 has no effect; Base64.DEFAULT wraps output lines, and
	 * stringToBitmap's decode accepts them.
	 */
	public static final String bitmapToString(Bitmap in) {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    in.compress(Bitmap.CompressFormat.PNG, 100, bytes);
	    return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}
	
	/**
	 * decodeByteArray returns null when the decoded bytes are not an image.
	 */
	public static final Bitmap stringToBitmap(String in) {
	    byte[] bytes = Base64.decode(in, Base64.DEFAULT);
	    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	/**
	 * Shared sender for mail-endpoint commands, which addNewUser calls with command 1; the ints go
	 * out as decimal text in com and id, next to mess and login. The outcome is only logged.
	 */
	public boolean sendMessage(final int commandId,final int userId,final String userLogin,final String messagoToUser){
		boolean result=false;
		new Thread() {  
			@Override
		  	public void run() {
				URL url;
				try {
					url = new URL("https://recipes.example/SendEmail");
					HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
					
					urlCon.setReadTimeout(10000);
					urlCon.setConnectTimeout(15000);
					urlCon.setRequestMethod("POST");
					urlCon.setDoInput(true);
					urlCon.setDoOutput (true);
						
					Uri.Builder builder = new Uri.Builder()
					        .appendQueryParameter("com", Integer.toString(commandId))
					        .appendQueryParameter("mess", messagoToUser)
					        .appendQueryParameter("id", Integer.toString(userId))
					        .appendQueryParameter("login", userLogin);
							
					String que=builder.build().getEncodedQuery();
					
					OutputStream os = urlCon.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(que);
					writer.flush();
					writer.close();
					os.close();
					
					if (urlCon.getResponseCode() == 200) {
						Log.d("mymes", "Ok");
					}
				} catch (Exception e){
				Log.d("mymes", "v1e "+e.getMessage());
				}
		   	}
		}.start();
		return result;
	}
	
	
}
