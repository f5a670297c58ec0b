/*
 * Talks to the recipe server about a recipe's comments: it loads them, adds one and deletes one,
 * each on its own background thread, and reports results only through fields the caller polls.
 * Loading parses the comment list, then starts one more thread per comment to fetch its author's
 * small picture. It then waits on this object's monitor until each of those threads has replaced
 * the file name with Base64 image data or with "". The add and delete calls post form-encoded
 * fields and leave a status code in add or del.
 */
package fensavio.niuniagotuje;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommentEngine {

    /**
     * Set true when the server answers with anything but 200, sends the single entry whose ids is
     * "0", or the load throws.
     */
    private boolean noComments = false;
    /**
     * Set true once comments holds the list and every author picture download has ended.
     */
    private boolean isComment = false;
    /**
     * Assigned as soon as the JSON is parsed, before pictures arrive; until isComment() is true,
     * useraddpicture may still be a file name.
     */
    private Comment[] comments;
    /**
     * Status of the last addComments call: 0 before any has ended, 2 on HTTP 200, 1 on any other
     * code or an exception.
     */
    private int add=0;
    /**
     * Same codes as add, for delComment.
     */
    private int del=0;

    public Comment[] getComments(){
        return comments;
    }
    public boolean isNoComments(){
        return noComments;
    }
    public boolean isComment(){
        return isComment;
    }
    public int getAddInfo(){return add;}
    public int getDelInfo(){return del;}

    /**
     * Posts the recipe id, user id and comment id as a URL-encoded form body on a new thread, so
     * the method returns at once and the outcome shows up later in getDelInfo().
     */
    public void delComment(final String sid,final String uid,final String cid){
        new Thread() {
            public void run() {
                try {
                    String urls = "https://recipes.example/deletecoments";
                    URL url = new URL(urls);
                    HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
                    urlCon.setReadTimeout(10000 /* milliseconds */);
                    urlCon.setConnectTimeout(15000 /* milliseconds */);
                    urlCon.setRequestMethod("POST");
                    urlCon.setDoInput(true);
                    urlCon.setDoOutput(true);
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("wheredelete",sid)
                            .appendQueryParameter("wchodelete",uid)
                            .appendQueryParameter("wichdelete",cid);
                    // getEncodedQuery gives name=value pairs joined by & with the values
                    // percent-encoded, and that string is written as the request body.
                    String que = builder.build().getEncodedQuery();
                    OutputStream os = urlCon.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(que);
                    writer.flush();
                    writer.close();
                    os.close();
                    // getResponseCode completes the exchange; only 200 counts as success.
                    if(urlCon.getResponseCode() == 200){

                        Log.d("mymes","OK");
                        del=2;

                    }else{
                        del=1;
                    }
                } catch (Exception e) {
                    Log.d("mymes","v1e "+e.getMessage());
                    del=1;
                }
            }
        }.start();
    }

    /**
     * Posts the recipe id, the sender id, the fixed value "app" in the whosendip field and the
     * text; like delComment it returns at once and reports through getAddInfo().
     */
    public void addComments(final String sid,final String who,final String comment) {
        new Thread() {
            public void run() {
                try {
                    String urls = "https://recipes.example/addcoments";
                    String ports = "app";
                    URL url = new URL(urls);
                    HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
                    urlCon.setReadTimeout(10000 /* milliseconds */);
                    urlCon.setConnectTimeout(15000 /* milliseconds */);
                    urlCon.setRequestMethod("POST");
                    urlCon.setDoInput(true);
                    urlCon.setDoOutput(true);
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("whereid",sid)
                            .appendQueryParameter("whosendid",who)
                            .appendQueryParameter("whosendip",ports)
                            .appendQueryParameter("smessage",comment);
                    String que = builder.build().getEncodedQuery();
                    OutputStream os = urlCon.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(que);
                    writer.flush();
                    writer.close();
                    os.close();
                    if(urlCon.getResponseCode() == 200){

                        add=2;

                    }else{
                        add=1;
                    }
                } catch (Exception e) {
                    Log.d("mymes","v1e "+e.getMessage());
                    add=1;
                }
            }
        }.start();
    }

    /**
     * reciptsId is appended to the query unencoded. Each path that finishes sets one of noComments
     * and isComment to true, so a caller can poll both until one flips.
     */
    public void getComments(final String reciptsId){
        final String cUrl = "https://recipes.example/NiuniaJsonApi?c=6&o="+reciptsId;
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(cUrl);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    if (httpConn.getResponseCode() == 200) {
                        InputStreamReader reader = new InputStreamReader(httpConn.getInputStream());
                        JsonReader jsonReader = new JsonReader(reader);
                        Gson gson = new Gson();

                        // A body that is not a JSON array of objects throws here, and "null"
                        // yields a null array that throws at comments.length; both end in the
                        // catch and give noComments.
                        comments = gson.fromJson(jsonReader, Comment[].class);
                        reader.close();
                        // A single entry with ids "0" is read as no comments; a null ids or
                        // useraddpicture throws NullPointerException and also ends in noComments.
                        if((comments.length==1)&&(comments[0].ids.equals("0"))){
                            noComments=true;
                        }else{
                            // a short value is still a file name; once its download ends it is
                            // replaced by the Base64 image, or by "" when it failed
                            for(int i=0;i<comments.length;i++){
                                // Example: "a.jpg" (5 chars) gets a download, while a value of 100
                                // chars or more is left as it is and is not waited for.
                                if(comments[i].useraddpicture.length()<100){
                                    getImgsUser(comments[i]);
                                }
                            }
                            // wait until every user picture download has ended; one that failed
                            // leaves "" and its row shows no picture
                            boolean is=false;
                            do{
                                is=false;
                                // The check runs under the same lock that getImgsUser takes before
                                // it writes and calls notifyAll, so a download that ends between
                                // the check and wait() cannot be missed.
                                synchronized (CommentEngine.this) {
                                    for(int i=0;i<comments.length;i++){
                                        if(comments[i].useraddpicture.length()>0 && comments[i].useraddpicture.length()<100){
                                            is=true;
                                        }
                                    }
                                    if(is){
                                        // wait() releases the lock until some download calls
                                        // notifyAll; the loop then checks every comment again,
                                        // because one notify may stand for only one of many
                                        // downloads.
                                        CommentEngine.this.wait();
                                    }
                                }

                            }while (is);
                            if(!is){
                                isComment=true;
                            }

                        }

                    }else{
                        noComments=true;
                    }
                } catch (Exception e) {
                    // no comments can be shown, so the caller stops waiting for them
                    noComments=true;
                }
            }
        }.start();
    }

    /**
     * Downloads one author picture on its own thread and stores the result under the lock, then
     * wakes the waiting loader. A non-200 answer, an exception, or an undecodable image
     * (decodeStream returns null, so bitmapToString throws) all leave "".
     */
    private void getImgsUser(final Comment comm){
        new Thread() {
            public void run() {
                String picture="";
                try {
                    URL url = new URL("https://recipes.example/images/usersm/"+comm.useraddpicture);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    if (httpConn.getResponseCode() == 200) {
                        Bitmap bitmap = BitmapFactory.decodeStream(httpConn.getInputStream());
                        picture = bitmapToString(bitmap);

                    }
                } catch (Exception e) {

                }
                // "" when the picture could not be had; getComments waits for this
                synchronized (CommentEngine.this) {
                    comm.useraddpicture = picture;
                    CommentEngine.this.notifyAll();
                }
            }
        }.start();
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect; Base64.DEFAULT inserts line
     * breaks, which stringToBitmap reads back with the same flag.
     */
    private static final String bitmapToString(Bitmap in) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        in.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Reverses bitmapToString; decodeByteArray returns null when the bytes are no image, and
     * Base64.decode throws IllegalArgumentException on malformed input.
     */
    public static final Bitmap stringToBitmap(String in){
        byte[] encodeByte = Base64.decode(in, Base64.DEFAULT);
        return  BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }
}
