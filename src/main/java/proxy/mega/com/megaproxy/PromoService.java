/*
 * Fetches a JSON array from the server's mt.txt through the shared Volley queue and turns each
 * complete element into a Cl_Post. On success it hands the whole list to the caller's
 * OnPromoReceived. The Context is kept only to reach ApiService.queue. getPostApi returns at once,
 * and the callback comes later from the queue.
 */
package proxy.mega.com.megaproxy;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a list of b1, b2, im and li entries from a separate file. The proxy detail screen uses
 * them to decide whether to show an image.
 */
public class PromoService {

    private Context context;

    public PromoService(Context context) {
        this.context = context;
    }

    public void getPostApi(final OnPromoReceived onPromoReceived) {

        // ListServer in the tests keeps only the last path segment, so this request is answered as
        // "mt.txt" there.
        String URL = ApiService.server() + "//files/mt.txt";


        // An element missing a field, or with a non-boolean b1 or b2, is skipped. So every
        // returned post has bol1 and bol2 set.
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, URL, null,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // A new list is built for each response. An empty array still reaches the
                        // callback as an empty list.
                        List<Cl_Post> Post = new ArrayList<>();

                        for (int i = 0; i < response.length(); i++) {

                            // Each element gets its own Cl_Post, so an element that fails partway
                            // leaves nothing behind in the list.
                            Cl_Post post = new Cl_Post();

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                post.setBol1(jsonObject.getBoolean("b1"));
                                post.setBol2(jsonObject.getBoolean("b2"));
                                post.setIm(jsonObject.getString("im"));
                                post.setLin(jsonObject.getString("li"));

                                // Reached only after all four setters have succeeded.
                                Post.add(post);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Called exactly once per successful response, after every element has
                        // been tried.
                        onPromoReceived.onReceived(Post);
                    }

                },

                new Response.ErrorListener() {
                    // Failures are ignored, and the callback is never called.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // 18 s timeout with one retry, which waits 36 s.
        request.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(18)
                , DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Nothing is sent until the queue runs the request.
        ApiService.queue(context).add(request);

    }

    /**
     * Receives the list of complete posts. It may be empty but is never null.
     */
    public interface OnPromoReceived {
        void onReceived(List<Cl_Post> Post);
    }

}
