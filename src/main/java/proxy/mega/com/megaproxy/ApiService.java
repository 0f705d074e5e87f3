/*
 * Fetches a JSON array of proxy records from the list server, turns each object into a Cl_Post and
 * hands the list to an OnproxyReceived callback. A 4xx answer to the first request sends one
 * request for a second file, which is parsed the same way. onFailed is called when that second
 * request also fails, or when the first fails with any other error. Both requests go through the
 * shared static queue and use a 15-second timeout with Volley's default retry count and backoff.
 * An element that lacks a field or holds a wrong type is skipped, so the list can be shorter than
 * the array, or empty.
 */
package proxy.mega.com.megaproxy;

import android.content.Context;
import android.util.Log;

import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiService {

    /**
     * Kept only to build the shared queue on the first request; the queue itself is static, so it
     * outlives this instance.
     */
    private Context context;
    private static RequestQueue queue;

    public ApiService(Context context) {
        this.context = context;
    }

    /**
     * The list server. The system property proxylist.url points the app at another one, such as
     * the stand-in under stubs/; it is read on every request.
     */
    static String server() {
        return System.getProperty("proxylist.url", "https://proxylist.example");
    }

    /** The app's one request queue, made on first use, so its threads are started only once. */
    static RequestQueue queue(Context context) {
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        return queue;
    }

    /**
     * Returns at once; the callback runs later on Volley's delivery thread, which for a queue made
     * by Volley.newRequestQueue is the main thread, so callers may update views inside it.
     */
    public void getPostApi(final OnproxyReceived onProxyReceived) {

        // server() is read again on each call, so a changed proxylist.url takes effect on the next
        // fetch.
        String URL = server() + "//files/proxy.txt";


        // A GET with a null body: the response must parse as a JSON array, or Volley reports a
        // parse error, which counts as a non-client error here and ends in onFailed.
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, URL, null,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        List<Cl_Post> Proxy = new ArrayList<>();

                        for (int i = 0; i < response.length(); i++) {

                            Cl_Post post = new Cl_Post();

                            // Each element has its own try, so one bad element does not lose the
                            // rest. For example, with three objects where the second has no "sec",
                            // the list holds two posts. A post that fails part way is never added.
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                post.setIdProxy(jsonObject.getString("id"));
                                post.setIpProxy(jsonObject.getString("ip"));
                                post.setPortProxy(jsonObject.getString("port"));
                                post.setSecret(jsonObject.getString("sec"));
                                // Read as an int because Cl_Adapter turns it back into a string
                                // and parses it as an eight-digit yyyyMMdd value.
                                post.setDateProxy(jsonObject.getInt("date"));

                                Proxy.add(post);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Runs even for an empty array, which gives onReceived an empty list, not
                        // onFailed.
                        onProxyReceived.onReceived(Proxy);
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a 4xx response starts the backup request. Timeouts, network errors
                        // and server errors end here and tell the callback.
                        Log.i("..........TAG......", "onErrorResponse: "+error);
                        // On a client error, load the list from the backup file instead
                        if(error instanceof ClientError){

                            String URL1 = server() + "//files/proxy1.txt";
                            JsonArrayRequest request1 = new JsonArrayRequest(Request.Method.GET, URL1, null,

                                    new Response.Listener<JSONArray>() {
                                        @Override
                                        public void onResponse(JSONArray response) {

                                            List<Cl_Post> Proxy = new ArrayList<>();

                                            for (int i = 0; i < response.length(); i++) {

                                                Cl_Post post = new Cl_Post();

                                                try {
                                                    JSONObject jsonObject = response.getJSONObject(i);
                                                    post.setIdProxy(jsonObject.getString("id"));
                                                    post.setIpProxy(jsonObject.getString("ip"));
                                                    post.setPortProxy(jsonObject.getString("port"));
                                                    post.setSecret(jsonObject.getString("sec"));
                                                    post.setDateProxy(jsonObject.getInt("date"));

                                                    Proxy.add(post);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            // Same parsing as the first request; there is no third
                                            // fallback after this one.
                                            onProxyReceived.onReceived(Proxy);
                                        }

                                    },

                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Any error on the backup request, including another
                                            // 4xx, ends the fetch.
                                            onProxyReceived.onFailed();
                                        }
                                    });
                            // Volley's defaults are one retry and a backoff multiplier of 1, so a
                            // retried attempt waits up to 30 s.
                            request1.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(15)
                                    , DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            queue( context).add(request1);
                        } else {
                            onProxyReceived.onFailed();
                        }
                    }
                });
        // The policy is set before the request is queued, because the queue reads it when the
        // request is sent.
        request.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(15)
                , DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        queue(context).add(request);

    }

    /**
     * Called once per request: onReceived with a fresh list, or onFailed when no list arrived.
     */
    public interface OnproxyReceived {
        void onReceived(List<Cl_Post> Proxy);

        void onFailed();
    }

}
