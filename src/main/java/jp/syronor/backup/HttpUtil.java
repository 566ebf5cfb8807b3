/*
 * Runs blocking HTTP requests over HttpURLConnection and packs the outcome into an HttpResult.
 * query returns the response as text with headers, and queryStream returns it as raw bytes.
 * getAsync and both postAsync overloads pass through queryAsync, which runs query on an AsyncTask
 * and hands the result to an HttpCallback in onPostExecute; queryAsyncStream does the same for
 * queryStream. Apart from the method check in query, exceptions are caught and turned into an
 * HttpResult rather than thrown. The shared Encode charset name is used both for URL-encoding
 * parameters and for turning request bodies into bytes.
 */
package jp.syronor.backup;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;

import com.decryptstringmanager.DecryptString;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class HttpUtil {

    /**
     * Method names that query compares with equals and passes to setRequestMethod; query accepts
     * only these two values.
     */
    private static final String GET_METHOD = DecryptString.decryptString("346c76acc55019b536b4c3991ed0dd2c");
    private static final String POST_METHOD = DecryptString.decryptString("6c9a6666e140ca78ea85d18b6b30e185");
    /**
     * Charset name used by encodePostParam for URL-encoding and by query for body bytes; it is
     * public and non-final, so reassigning it changes both.
     */
    public static String Encode = DecryptString.decryptString("023cf91438386caa7235e8a025373204");

    static {
        // Runs once when the class loads and sets a JVM system property only on API level 8 or
        // lower, before any connection here is opened.
        if(Build.VERSION.SDK_INT <= 8) {
            System.setProperty(DecryptString.decryptString("2530fa78040dbbe4b4bbca4c532472d5"), DecryptString.decryptString("49fc9d12b733608d0f1d985ea6ab3dcf"));
        }
    }

    /**
     * Outcome of one request. A fresh instance, as returned on each caught failure in query, has
     * result false, statusCode 0 and a null body and header. Only queryStream fills byteArrayBody
     * and isByteArrayResult.
     */
    public static class HttpResult {
        public boolean result = false;
        public boolean isByteArrayResult = false;
        public String body;
        public int statusCode;
        public HashMap<String, String> header;
        public byte[] byteArrayBody;
    }

    /**
     * Receives the HttpResult on the main thread, from AsyncTask.onPostExecute.
     */
    public static abstract class HttpCallback {
        public abstract void callback(HttpResult httpResult);
    }

    /**
     * Checks whether an active network connection is available.
     * @param context context used to look up the connectivity service
     * @return connected: TRUE, not connected: FALSE
     */
    public static boolean reachable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(DecryptString.decryptString("ababda987e53476258fc13c84fded152"));


        // getActiveNetworkInfo returns null when no network is active, so that case is reported as
        // unreachable before isConnected is called.
        if(cm.getActiveNetworkInfo() == null){
            return false;
        }

        return cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Writes each entry as the encoded key, a fixed separator and the encoded value, with a second
     * fixed separator between entries. Pairs come out in HashMap iteration order, not insertion
     * order, and an empty map yields an empty string.
     */
    public static String encodePostParam(HashMap<String, String> postParam) {
        StringBuilder post = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : postParam.entrySet()) {
            // The separator goes before every entry except the first, so none trails the last
            // pair.
            if (first) {
                first = false;
            } else {
                post.append(DecryptString.decryptString("c214b738a8e30c845f7aa22027066489"));
            }

            try {
                post.append(URLEncoder.encode(entry.getKey(), Encode));
                post.append(DecryptString.decryptString("b18348a89cd5821e4b155bda76a51aba"));
                post.append(URLEncoder.encode(entry.getValue(), Encode));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return post.toString();
    }

    public static void getAsync(Activity activity, HttpCallback callback, String url, HashMap<String, String> header,
                                HashMap<String, String> postParam) {
        queryAsync(activity, callback, url, GET_METHOD, header, postParam, null);
    }

    public static void postAsync(Activity activity, HttpCallback callback, String url, HashMap<String, String> header,
                                 HashMap<String, String> postParam) {
        queryAsync(activity, callback, url, POST_METHOD, header, postParam, null);
    }

    public static void postAsync(Activity activity, HttpCallback callback, String url, HashMap<String, String> header,
                                 String json) {
        queryAsync(activity, callback, url, POST_METHOD, header, null, json);
    }

    /**
     * doInBackground runs query off the main thread, and onPostExecute delivers its result to
     * callback on the main thread. When an activity is given, execute is posted through
     * runOnUiThread, so the task starts from the main thread even if this is called from a worker.
     * With a null activity the task is started on the caller's thread.
     */
    public static void queryAsync(Activity activity, final HttpCallback callback, final String url, final String method,
                                   final HashMap<String, String> header, final HashMap<String, String> postParam, final String json) {
        final AsyncTask<Void, Void, HttpResult> task = new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... arg0) {
                return query(method, url, header, postParam, json);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                callback.callback(result);
                super.onPostExecute(result);
            }
        };

        if(activity == null){
            task.execute((Void) null);
        }else{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.execute((Void) null);
                }
            });
        }
    }

    public static HttpResult query(String method, String url, HashMap<String, String> header, HashMap<String, String> postParam, String json) {
        HttpResult result = new HttpResult();
        int statusCode;
        HttpURLConnection con;

        // This check sits before the try, so an unknown method throws IllegalArgumentException to
        // the caller instead of becoming an empty HttpResult.
        if( !method.equals(GET_METHOD) && !method.equals(POST_METHOD)){
            throw new IllegalArgumentException(DecryptString.decryptString("9bfec169ef2646ed6288b204b970482ce004ea6209372a83fe7a45c5b466cf77"));
        }

        // Create and configure the connection
        try {
            if (method.equals(GET_METHOD)) {
                if ( postParam != null ) { // for get, append the post param after url, question mark.
                    url += DecryptString.decryptString("81aa5e7d6ab7810a642c91100c841156") + encodePostParam(postParam);
                }
            }
            con = (HttpURLConnection)new URL(url).openConnection();
            con.setRequestMethod(method);
            //set timeout mSecond
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            //no redirect
            con.setInstanceFollowRedirects(false);
            //use output for POST only; the platform connection sends a GET with output as a POST
            con.setDoOutput(method.equals(POST_METHOD));
            //use input
            con.setDoInput(true);

            // Every header entry becomes a request property, replacing any earlier value for the
            // same key.
            if (header != null) {
                Iterator e = header.keySet().iterator();
                while (e.hasNext()) {
                    String key = (String)e.next();
                    String value = header.get(key);
                    con.setRequestProperty(key, value);
                }
            }

            // Write the body after the headers are set
            if(method.equals(POST_METHOD)) {
                byte[] body = null;
                // postParam wins over json when both are given; with neither, the POST is sent
                // with no body.
                if( postParam != null ){
                    body = encodePostParam(postParam).getBytes(Encode);
                }else if(json != null){
                    body = json.getBytes(Encode);
                }
                if (body != null) {
                    // Opening the output stream requires doOutput = TRUE
                    DataOutputStream out = new DataOutputStream(con.getOutputStream());
                    out.write(body);
                    out.close();
                }
            }
        } catch(SSLException e) {
            // Any failure while building the URL, opening the connection or writing the body
            // returns an empty HttpResult (result false, statusCode 0).
            return new HttpResult();
        } catch (IOException e) {
            return new HttpResult();
        } catch (Exception e) {
            return new HttpResult();
        }

        // Exceptions from here on also return a new empty HttpResult, which discards any status
        // code already stored. finally disconnects in every case, including those early returns.
        try {
            //connect
            con.connect();

            // Read the response only when the status is not an error
            statusCode = result.statusCode = con.getResponseCode();
            // A status of 400 or above leaves result false and body and header null, but
            // statusCode still holds the code; for example, a 404 returns statusCode 404 with
            // result false.
            if(statusCode < 400) {
                // Read the response body
                InputStream encodeInputStream = con.getInputStream();
                // The reader decodes with the platform default charset, and readLine drops line
                // breaks, so a body "a\nb" is returned as "ab".
                BufferedReader reader = new BufferedReader(new InputStreamReader(encodeInputStream));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                String resBody = builder.toString();
                encodeInputStream.close();
                // Collect the response headers
                Map<String, List<String>> respHeaderMap = con.getHeaderFields();
                // Only the first value of each header is kept, so a header sent twice keeps just
                // its first value.
                Iterator e = respHeaderMap.keySet().iterator();
                result.header = new HashMap<String, String>();
                while (e.hasNext()) {
                    String key = (String) e.next();
                    List val = respHeaderMap.get(key);
                    result.header.put(key, (String) (val.get(0)));
                }
                result.body = resBody;
                result.result = true;
            }

        } catch (SSLException e) {
            //error control
            return new HttpResult();
        } catch (IOException e) {
            //error control
            return new HttpResult();
        } catch (Exception e) {
            //error control
            return new HttpResult();
        } finally {
            //finish connection
            con.disconnect();
        }

        return result;
    }

    /**
     * Same flow as queryAsync but for queryStream. The parameter order differs, with activity
     * last, and onPostExecute here only calls the callback.
     */
    public static void queryAsyncStream(final String url, final byte[] body, final HttpCallback callback, Activity activity) {
        final AsyncTask<Void, Void, HttpResult> task = new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... arg0) {
                return queryStream(url, body);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                callback.callback(result);
            }
        };

        if(activity == null){
            task.execute((Void) null);
        }else{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.execute((Void) null);
                }
            });
        }
    }

    /**
     * Posts body as raw bytes with 20-second timeouts and collects the response as bytes. The
     * response is read only for a 2xx status or 304. Any other status leaves the buffer empty;
     * after an exception it holds whatever was read so far, and the exception is only printed.
     */
    public static HttpResult queryStream(String url, byte[] body ) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        HttpResult result = new HttpResult();

        HttpURLConnection con=null;
        // Create and configure the connection
        try {
            con = (HttpURLConnection)(new URL(url)).openConnection();
            con.setRequestMethod(POST_METHOD);
            /* timeout mSecond*/
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            //no redirect
            con.setInstanceFollowRedirects(false);
            // Enable input and output
            con.setDoInput(true);
            con.setDoOutput(true);

            //send post
            if(body != null) {
                DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                dos.write(body);
            }

            //connect
            con.connect();
            // Get the response code
            final int responseCode = con.getResponseCode();
            // For example, 200 and 304 are read, while a 302 is not followed because redirects are
            // off, so it yields no bytes.
            if ((responseCode >= 200 && responseCode < 300) || responseCode == 304) {
                //input stream
                InputStream is = con.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is, 10 * 1024);

                //convert to byte array
                final int DEFAULT_BUFFER_SIZE = 1024 * 10;
                byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
                int n = -1;
                // read returns up to 10240 bytes per call and -1 at end of stream. A 25000-byte
                // response takes at least three reads (10240, 10240, 4520 if each fills the
                // buffer), and only n bytes are written each time.
                while (-1 != (n = bis.read(buf))) {
                    baos.write(buf, 0, n);
                }
                bis.close();
            }
        } catch(IOException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            //finish connection
            if(con!=null) con.disconnect();
        }

        // These flags are set on every path through the method, including after a caught exception
        // or a non-success status, so result is true even when byteArrayBody is empty. body is the
        // same bytes decoded with the platform default charset.
        result.result = true;
        result.isByteArrayResult = true;
        result.body = new String(baos.toByteArray());
        result.byteArrayBody = baos.toByteArray();
        return result;
    }
}
