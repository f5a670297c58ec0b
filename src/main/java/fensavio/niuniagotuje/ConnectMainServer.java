/*
 * Fetches data from the recipe server on background threads: a login id, eighteen suggested
 * recipes with thumbnails, one recipe with its pictures, a user's details, and search results with
 * thumbnails. Each public starter returns at once, and results land in fields that the caller
 * polls through the check and get methods. Every image download runs on its own thread and, under
 * this object's lock, adds a number derived from its slot to a running sum. A download counts as
 * ended whether or not it succeeded, and a batch is ready when the sum reaches the expected total.
 * Recipe pictures and search thumbnails share sBitmap, rCheckSumImage, control and allSimg, and
 * each run resets them.
 */
package fensavio.niuniagotuje;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ConnectMainServer {
    private String urlPermision="https://recipes.example/SUser_start";
    private String urlJsonNewScripts="https://recipes.example/NiuniaJsonApi?c=2";
    /**
     * Suggestion thumbnails in slots 1 to 18; slot 0 stays null.
     */
    private Bitmap[] bitmaps;
    /**
     * Recipe pictures (slots 1 to 11) or search thumbnails (slots 0 to size-1), whichever was
     * started last.
     */
    private Bitmap[] sBitmap;
    private Bitmap bitmap;
    private String urlImg="https://recipes.example/images/recipts/";
    private String singleRecipts="https://recipes.example/NiuniaJsonApi?c=1&o=";
    private String sLogin="";
    private String sPassword="";
    /**
     * Stays "-1" until onLogin finishes; after that it holds the response text, which is "" when
     * the answer was not 200.
     */
    private String userID="-1";
    /**
     * Turns true when checkSumImage, the sum of the slots of ended thumbnail downloads, reaches
     * 171.
     */
    private boolean allSgImage=false;
    private int checkSumImage=0;
    /**
     * Readiness flag for recipe pictures and search thumbnails; rCheckSumImage is their running
     * sum and control is the target it is compared with.
     */
    private boolean allSimg=false;
    private int rCheckSumImage=0;
    private int control=0;
    /**
     * True only after user was parsed from an HTTP 200 answer.
     */
    private boolean weGetUser=false;
    private boolean weGetFindRecipts=false;
    /**
     * True when the search answered with a single entry named "0"; stays false when the request
     * fails.
     */
    private boolean findFalse=false;

    private SgRecipts recc;
    private SingleRecipt srec;
    private User user;
    /**
     * The same list object that getFindRecipt returns; the search thread adds to it later.
     */
    private ArrayList<FindRecipt> findRecipts;

    /**
     * The returned value is read right after the thread starts, so it is the earlier id unless
     * that thread has already finished; poll checkID() for the result.
     */
    public String login(String l,String p){
        sLogin=l;
        sPassword=p;
        Thread w1=new Thread(onLogin,"Start");
        w1.start();
        return userID;
    }

    public void sgRecipts(){
        // new suggestions start their thumbnails' count and readiness anew
        allSgImage=false;
        checkSumImage=0;
        Thread w2=new Thread(onSgScript,"SgScript");
        w2.start();
    }

    public boolean checkIsFindFalse(){
        return findFalse;
    }

    public String checkID(){
        return userID;
    }

    public SgRecipts checkSgRecipts(){
        return recc;
    }

    public boolean checkIsAllImg(){
        return allSgImage;
    }

    public boolean checkIsRimg(){
        return allSimg;
    }

    public SingleRecipt getRecipts(){
        return srec;
    }

    public Bitmap[] getReciptsBitmaps(){
        return sBitmap;
    }

    /**
     * Slots are 1-based so that 1+2+...+18 = 171 marks completion, and index 0 of the 19-element
     * array is never filled. recc must be set before this runs, or recc.picm_1 throws.
     */
    public void setArrayBittmap(){
        bitmaps = new Bitmap[19];
        getImgs(recc.picm_1,1);
        getImgs(recc.picm_2,2);
        getImgs(recc.picm_3,3);
        getImgs(recc.picm_4,4);
        getImgs(recc.picm_5,5);
        getImgs(recc.picm_6,6);
        getImgs(recc.picm_7,7);
        getImgs(recc.picm_8,8);
        getImgs(recc.picm_9,9);
        getImgs(recc.picm_10,10);
        getImgs(recc.picm_11,11);
        getImgs(recc.picm_12,12);
        getImgs(recc.picm_13,13);
        getImgs(recc.picm_14,14);
        getImgs(recc.picm_15,15);
        getImgs(recc.picm_16,16);
        getImgs(recc.picm_17,17);
        getImgs(recc.picm_18,18);
    }
    /**
     * Only the last non-null of pic1..pic10 sets control, to 2+3+...+(its slot); picm is slot 1
     * and is not part of control.
     */
    private void setRimage(){
        sBitmap= new Bitmap[12];

        // threshold compared against the running sum of downloaded image indexes
        if(srec.pic1!=null){
            control=2;
        }
        if(srec.pic2!=null){
            control=5;
        }
        if(srec.pic3!=null){
            control=9;
        }
        if(srec.pic4!=null){
            control=14;
        }
        if(srec.pic5!=null){
            control=20;
        }
        if(srec.pic6!=null){
            control=27;
        }
        if(srec.pic7!=null){
            control=35;
        }
        if(srec.pic8!=null){
            control=44;
        }
        if(srec.pic9!=null){
            control=54;
        }
        if(srec.pic10!=null){
            control=65;
        }

        // Null names are still passed; getImgsRecip starts a request for them but leaves them out
        // of the sum.
        getImgsRecip(srec.picm,1);
        getImgsRecip(srec.pic1,2);
        getImgsRecip(srec.pic2,3);
        getImgsRecip(srec.pic3,4);
        getImgsRecip(srec.pic4,5);
        getImgsRecip(srec.pic5,6);
        getImgsRecip(srec.pic6,7);
        getImgsRecip(srec.pic7,8);
        getImgsRecip(srec.pic8,9);
        getImgsRecip(srec.pic9,10);
        getImgsRecip(srec.pic10,11);
    }

    public Bitmap[] getBitmaps(){
        return bitmaps;
    }

    /**
     * Loads the suggestions; on a non-200 answer or any exception, recc keeps its previous value,
     * no thumbnails start, and allSgImage stays false.
     */
    private Runnable onSgScript=new Runnable() {
        @Override
        public void run() {
            try {
                URL url  = new URL(urlJsonNewScripts);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                if(httpConn.getResponseCode() == 200){
                    String server_response = readStream(httpConn.getInputStream());
                    Gson gson = new Gson();

                    recc = gson.fromJson(server_response,SgRecipts.class);
                    setArrayBittmap();
                }
            }catch (Exception e){
            }
        }
    };

    /**
     * id is appended unencoded. The resets run on the caller thread before the request, so a poll
     * right after this call already sees allSimg false.
     */
    public void generateSourceScript(final String id){
        final String urls = singleRecipts+id;
        // a new recipe starts its pictures' count and readiness anew
        allSimg=false;
        rCheckSumImage=0;
        control=0;
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(urls);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    if (httpConn.getResponseCode() == 200) {
                        String server_response = readStream(httpConn.getInputStream());
                        Gson gson = new Gson();
                        srec = gson.fromJson(server_response, SingleRecipt.class);
                        setRimage();

                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * The URL is built in the shared field urlImg but copied into the local urlImgs before the
     * thread starts; each thread needs its own copy because the next call overwrites the field at
     * once.
     */
    private void getImgsRecip(String nameFile,int tic){
        String urlImgs;
        this.urlImg="https://recipes.example/images/recipts/";
        this.urlImg = this.urlImg+nameFile;
        final int ticsr = tic;
        urlImgs = urlImg;
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(urlImgs);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    if (httpConn.getResponseCode() == 200) {
                        // A non-200 answer, or data that decodeStream cannot read (it returns
                        // null), leaves the slot null.
                        sBitmap[ticsr] = BitmapFactory.decodeStream(httpConn.getInputStream());
                    }
                } catch (Exception e) {
                }
                // a picture that failed has ended too, so the recipe shows without it; a step
                // with no picture (null) is not counted
                if (nameFile != null) {
                    // several downloads finish at once: one at a time updates the sum and the flag
                    synchronized (ConnectMainServer.this) {
                        rCheckSumImage = rCheckSumImage+ticsr;
                        if(rCheckSumImage>control){
                            Log.d("mymes","Data - ok");
                            allSimg=true;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Builds its URL the same way as getImgsRecip but from the thumbnail folder; tic is both the
     * array index and the amount added to checkSumImage.
     */
    private void getImgs(String nameFile,int tic){
        String urlImgs;
        this.urlImg = "https://recipes.example/images/reciptsm/";
        this.urlImg = this.urlImg+nameFile;
        final int tics=tic;
        urlImgs = urlImg;
        new Thread() {
            public void run() {
                try {
                    URL url  = new URL(urlImgs);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    if(httpConn.getResponseCode() == 200){
                        bitmaps[tics] = BitmapFactory.decodeStream(httpConn.getInputStream());
                    }
                }catch (Exception e){
                }
                // a thumbnail that failed has ended too, so the list shows without it
                // several downloads finish at once: one at a time updates the sum and the flag
                synchronized (ConnectMainServer.this) {
                    checkSumImage = checkSumImage+tics;
                    // 1+2+...+18: all eighteen downloads have ended
                    allSgImage = checkSumImage==171;
                }
            }
        }.start();
    }

    /**
     * Lines are joined without their line breaks, which suits the JSON parsed from the result; on
     * an IOException it returns what had been read so far, possibly "".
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
     * Posts a form with two fields, both with empty values, and reads the whole answer into
     * userID; an exception leaves userID unchanged.
     */
    private Runnable onLogin = new Runnable() {
        @Override
        public void run() {
            try {
                String response = "";
                URL url  = new URL(urlPermision);
                HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
                urlCon.setReadTimeout(10000 /* milliseconds */);
                urlCon.setConnectTimeout(15000 /* milliseconds */);
                urlCon.setRequestMethod("POST");
                urlCon.setDoInput(true);
                urlCon.setDoOutput(true);
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("rGHks9qrQX0Jah0","")
                        .appendQueryParameter("udPU7dC97LOCwjg","");
                String que = builder.build().getEncodedQuery();
                OutputStream os = urlCon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os,"UTF-8"));
                writer.write(que);
                writer.flush();
                writer.close();
                os.close();
                if(urlCon.getResponseCode() == 200){
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are concatenated without separators, so a multi-line answer
                        // becomes one string.
                        response = response+line;
                    }
                }
                userID=response;
            }catch (Exception e){
                //nie pobral id
            }
        }
    };
    
    /**
     * Login and password are percent-encoded into the query string with Uri.encode. user and
     * weGetUser are cleared on the caller thread first, so getUser() returns null until the new
     * answer is parsed.
     */
    public void getUserInfo(String ulogin,String uhaslo){
        user=null;
        weGetUser=false;
        final String loginUrl = "https://recipes.example/NiuniaJsonApi?c=4"+"&l="+Uri.encode(ulogin)+"&p="+Uri.encode(uhaslo);
        new Thread() {
            public void run() {
                try {

                    URL url = new URL(loginUrl);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    if (httpConn.getResponseCode() == 200) {
                        String server_response = readStream(httpConn.getInputStream());
                        Gson gson = new Gson();
                        user = gson.fromJson(server_response, User.class);
                        weGetUser=true;
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }
    
    /**
     * type and kind must be decimal integers; otherwise Integer.parseInt throws
     * NumberFormatException on the caller thread before any request starts. The returned list
     * starts empty and is filled by the background thread.
     */
    public ArrayList<FindRecipt> getFindRecipt(String type,String kind,String query){
        findRecipts=new ArrayList<>();
        // a new search starts its answer, count and readiness anew
        findFalse=false;
        allSimg=false;
        rCheckSumImage=0;
        // Example: "jajka, mleko!" becomes "jajka,_mleko_", because every character other than
        // ASCII letters and digits, the listed Polish letters and the comma turns into an
        // underscore.
        String s = query.replaceAll("[^a-zA-Z0-9żźćńółęąśŻŹĆĄŚĘŁÓŃ,]","_");
        String qurl="https://recipes.example/NiuniaJsonApi?c=3&t="+type+"&k="+kind+"&q="+s;
        // The fixed text is compared after sanitizing. It is dropped from the query only when type
        // or kind is above zero; otherwise the first qurl, with q, is kept.
        if((Integer.parseInt(type)>0)||(Integer.parseInt(kind)>0)||(!s.equals("Wypisz_po_przecinku_składniki___"))){
            if(!s.equals("Wypisz_po_przecinku_składniki___")){
                qurl="https://recipes.example/NiuniaJsonApi?c=3&t="+type+"&k="+kind+"&q="+s;
            }else{
                qurl="https://recipes.example/NiuniaJsonApi?c=3&t="+type+"&k="+kind;
            }
        }
        final String findUrl =qurl;
        new Thread() {
            public void run() {
                try {

                    URL url = new URL(findUrl);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    if (httpConn.getResponseCode() == 200) {
                        InputStreamReader reader = new InputStreamReader(httpConn.getInputStream());
                        JsonReader jsonReader = new JsonReader(reader);
                        Gson gson = new Gson();

                        FindRecipt [] ref = gson.fromJson(jsonReader, FindRecipt[].class);
                        // A single entry named "0" means nothing was found. An empty array takes
                        // the else branch, so uniGetImg starts no downloads and allSimg stays
                        // false.
                        if((ref.length==1)&&(ref[0].name.equals("0"))){
                            //tu znaleznie nic
                            findFalse=true;
                        }else{
                            //tu znaleziono przepis
                            for(int i=0;i<ref.length;i++){
                                findRecipts.add(ref[i]);
                            }
                            uniGetImg(findRecipts);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        return findRecipts;
    }

    /**
     * Slot i adds i+2, so control = 2+3+...+(size+1); for 3 results that is 2+3+4 = 9, matched
     * exactly when all three downloads have ended. The +2 offset keeps slot 0 from adding nothing.
     */
    private void uniGetImg(ArrayList<FindRecipt> l){
        sBitmap= new Bitmap[l.size()];
        control=0;
        int zm=2;
        for(int i=0;i<l.size();i++){
            control+=zm;
            zm++;
        }
        for(int i=0;i<l.size();i++){
            getImgM(l.get(i).pict,i);
        }
    }

    /**
     * Works like getImgs, but writes into sBitmap and adds to the counter shared with recipe
     * pictures; sBitmap must already have one entry per result.
     */
    private void getImgM(String nameFile,int tic){
        String urlImgs;
        this.urlImg = "https://recipes.example/images/reciptsm/";
        this.urlImg = urlImg+nameFile;
        final int ticsr = tic;
        urlImgs = urlImg;
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(urlImgs);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    if (httpConn.getResponseCode() == 200) {
                        sBitmap[ticsr] = BitmapFactory.decodeStream(httpConn.getInputStream());
                    }
                } catch (Exception e) {
                }
                // a thumbnail that failed has ended too, so the results show without it
                // several downloads finish at once: one at a time updates the sum and the flag
                synchronized (ConnectMainServer.this) {
                    // control is 2+3+...+(size+1): all downloads have ended
                    rCheckSumImage = rCheckSumImage+ticsr+2;
                    allSimg = rCheckSumImage==control;
                }
            }
        }.start();
    }

    public User getUser(){
        return user;
    }

    /**
     * Poll this before getUser(); it stays false after a failed request.
     */
    public boolean checkGetUser(){
        return weGetUser;
    }
}
