/*
 * Sends the recipe requests to the server over HTTP and reports what came back only through fields
 * that the caller polls. Each request runs on a new background thread. getUserRecipts reads a JSON
 * array of recipes with Gson, then starts one getImgs thread per entry; the thread that finds
 * every thumbnail slot filled sets the status to 2. Picture uploads and form posts (delete, add,
 * edit) each count one success through endOne. The caller sets the expected count with
 * setOperation and then polls ifEndUpload. Add and edit send the same fields, built by reciptForm,
 * and differ only in a final userid or rid.
 */
package fensavio.niuniagotuje;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The recipe requests of a signed-in user: the list of own recipes with thumbnails, delete, picture
 * upload, add and edit. Each request runs on its own thread; the state is read back by polling.
 */
public class ConnectRecipt {

    /**
     * Assigned only when the list has real entries, so it stays null for an empty result or a
     * failed request.
     */
    private MyRecipts[] recipts;
    /**
     * Holds one slot per recipe, at the same index as in recipts; a null slot is a thumbnail that
     * has not arrived.
     */
    private Bitmap[] bitmapsRecipt;
    /**
     * 0 while the list is loading, 2 once the list and every thumbnail are in, 1 when the user has
     * no recipes or the request failed.
     */
    private int infoUserRecipt=0;
    /**
     * Holds the expected number of successes from setOperation; it starts at 0.
     */
    private int operation=0;
    /**
     * Counts successes since this instance was made; only endOne changes it, and it is incremented
     * from worker threads.
     */
    private int endOperation=0;

    public MyRecipts[] getRecipts(){
        return recipts;
    }

    public Bitmap[] getBitmapsRecipt(){
        return bitmapsRecipt;
    }

    public int getInfoUserRecipt(){
        return infoUserRecipt;
    }

    /**
     * How many requests (picture uploads and the recipe itself) must answer before ifEndUpload.
     */
    public void setOperation(int n){
        operation=n;
    }

    /**
     * With the default count of 0 this is true before any request finishes, so setOperation must
     * be called before polling. Example: setOperation(3), then two picture uploads and the form
     * answer, gives 3>=3, which is true.
     */
    public boolean ifEndUpload(){
        return endOperation>=operation;
    }

    /**
     * Synchronized because several upload and form threads can finish at the same moment; without
     * the lock, two increments could merge into one and ifEndUpload would stay false.
     */
    private synchronized void endOne(){
        endOperation++;
    }

    public void getUserRecipts(int userId){
        final String rUrl="https://recipes.example/NiuniaJsonApi?c=5&o="+userId;
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(rUrl);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    // Any status other than 200 reports the list as unavailable (1), and no
                    // thumbnails are fetched.
                    if (httpConn.getResponseCode() == 200) {
                        JsonReader jsonReader = new JsonReader(new InputStreamReader(httpConn.getInputStream()));
                        MyRecipts[] rec = new Gson().fromJson(jsonReader, MyRecipts[].class);
                        // a single entry with id 0 means the user has no recipes
                        if((rec.length==1)&&(rec[0].id.equals("0"))){
                            infoUserRecipt=1;
                        }else{
                            recipts=rec;
                            // The array is allocated before any thumbnail thread starts, so each
                            // thread writes into a slot that already exists.
                            bitmapsRecipt=new Bitmap[rec.length];
                            for(int i=0;i<rec.length;i++){
                                // Index i ties each thumbnail to its recipe. With three recipes,
                                // three threads fill slots 0 to 2 in any order.
                                getImgs(rec[i].pict,i);
                            }
                        }
                    }else{
                        infoUserRecipt=1;
                    }
                } catch (Exception e) {
                    // Network, parse and null-pointer errors all end up here as status 1.
                    infoUserRecipt=1;
                }
            }
        }.start();
    }

    private void getImgs(final String nameFile,final int tic){
        new Thread() {
            public void run() {
                try {
                    URL url = new URL("https://recipes.example/images/reciptsm/"+nameFile);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    if (httpConn.getResponseCode() == 200) {
                        // decodeStream returns null for data it cannot decode, which leaves the
                        // slot empty.
                        bitmapsRecipt[tic] = BitmapFactory.decodeStream(httpConn.getInputStream());
                        // Each thread scans every slot after writing its own, so only the last
                        // thumbnail to arrive sees no null and sets 2. If a thumbnail fails, the
                        // status stays at 0.
                        boolean all=true;
                        for(int i=0;i<bitmapsRecipt.length;i++){
                            if(bitmapsRecipt[i]==null){
                                all=false;
                            }
                        }
                        if(all){
                            infoUserRecipt=2;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public void deleteRecipts(String userId,String rid){
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("userid",userId)
                .appendQueryParameter("rid",rid);
        // Counts as one operation when the server answers 200.
        sendForm("https://recipes.example/deleterecipts",builder);
    }

    public void addImegeToSerwer(final String tag,final String name,final Bitmap bitmap){
        new Thread() {
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://recipes.example/UploadFile");
                try {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // Compresses the bitmap in memory as JPEG at quality 100; the bytes are sent
                    // as a multipart "file" part named by name, with tag in the "ids" part.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                    MultipartEntity reqEntity = new MultipartEntity();
                    reqEntity.addPart("file",new ByteArrayBody(bao.toByteArray(), name));
                    reqEntity.addPart("ids",new StringBody(tag));
                    httppost.setEntity(reqEntity);
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler throws for a status of 300 or above, so only a
                    // successful upload reaches endOne.
                    httpclient.execute(httppost, responseHandler);
                    endOne();
                } catch (Exception e) {
                    Log.d("mymes", "v1e "+e.getMessage());
                } finally {
                    // Runs in finally, so the client's connections are released whether or not the
                    // upload succeeded.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    public void addReciptToSerwer(String userId,String tag,String name,String recipt,String type,String kind,String level,String steps,
                                  String step1,String step2,String step3,String step4,String step5,String step6,String step7,String step8,String step9,String step10,
                                  String pic0,String pic1,String pic2,String pic3,String pic4,String pic5,String pic6,String pic7,String pic8,String pic9,String pic10){
        // Takes ten steps and eleven pictures (pic0 to pic10); userid is appended after the shared
        // fields.
        Uri.Builder builder = reciptForm(tag,name,recipt,type,kind,level,steps,
                new String[]{step1,step2,step3,step4,step5,step6,step7,step8,step9,step10},
                new String[]{pic0,pic1,pic2,pic3,pic4,pic5,pic6,pic7,pic8,pic9,pic10})
                .appendQueryParameter("userid",userId);
        sendForm("https://recipes.example/addrecipts",builder);
    }

    public void saveToChangeReciptSerwer(String rid,String tag,String name,String recipt,String type,String kind,String level,String steps,
                                         String step1,String step2,String step3,String step4,String step5,String step6,String step7,String step8,String step9,String step10,
                                         String pic0,String pic1,String pic2,String pic3,String pic4,String pic5,String pic6,String pic7,String pic8,String pic9,String pic10){
        // Builds the same form as adding a recipe, but names the recipe by rid instead of the
        // user.
        Uri.Builder builder = reciptForm(tag,name,recipt,type,kind,level,steps,
                new String[]{step1,step2,step3,step4,step5,step6,step7,step8,step9,step10},
                new String[]{pic0,pic1,pic2,pic3,pic4,pic5,pic6,pic7,pic8,pic9,pic10})
                .appendQueryParameter("rid",rid);
        sendForm("https://recipes.example/changerecipts",builder);
    }

    /**
     * Appends the fields in a fixed order. Steps are numbered from 1 and pictures from 0, so
     * step[0] is sent as step1 and pic[0] as pic0.
     */
    private Uri.Builder reciptForm(String tag,String name,String recipt,String type,String kind,String level,String steps,String[] step,String[] pic){
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("tag",tag)
                .appendQueryParameter("name",name)
                .appendQueryParameter("recipt",recipt)
                .appendQueryParameter("type",type)
                .appendQueryParameter("kind",kind)
                .appendQueryParameter("level",level)
                .appendQueryParameter("steps",steps);
        for(int i=0;i<step.length;i++){
            builder.appendQueryParameter("step"+(i+1),step[i]);
        }
        for(int i=0;i<pic.length;i++){
            builder.appendQueryParameter("pic"+i,pic[i]);
        }
        return builder;
    }

    /**
     * POSTs the form; an answer of 200 counts as one finished operation.
     */
    private void sendForm(final String urls,final Uri.Builder builder){
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(urls);
                    HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
                    urlCon.setReadTimeout(10000 /* milliseconds */);
                    urlCon.setConnectTimeout(15000 /* milliseconds */);
                    urlCon.setRequestMethod("POST");
                    urlCon.setDoInput(true);
                    urlCon.setDoOutput(true);
                    // getEncodedQuery gives the percent-encoded "key=value&..." string, which is
                    // sent as the POST body in UTF-8.
                    String que = builder.build().getEncodedQuery();
                    OutputStream os = urlCon.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(que);
                    writer.flush();
                    // The body is flushed and closed before the status is read, so the server has
                    // the whole form when getResponseCode waits for its answer.
                    writer.close();
                    os.close();
                    // A status other than 200 is not counted and not logged, so ifEndUpload stays
                    // false for that request.
                    if(urlCon.getResponseCode() == 200){
                        endOne();
                    }
                } catch (Exception e) {
                    Log.d("mymes","v1e "+e.getMessage());
                }
            }
        }.start();
    }
}
