/*
 * Entry screen: on creation it loads the proxy list if a network is connected, and otherwise shows
 * the retry panel. The retry button hides the panel and fetches again, but only when a connection
 * is found; a tap while offline does nothing. fetch shows the spinner, then either fills the
 * RecyclerView or shows the panel again. Leaving needs two back presses within TIME_DELAY.
 */
package proxy.mega.com.megaproxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

public class MainActivity extends AppCompatActivity {


    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int TIME_DELAY = 2000;
    /**
     * Static, so it keeps its value across activity recreation in the same process. It starts at
     * 0, so the first press always only shows the toast.
     */
    private static long back_pressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final LinearLayout  ln = findViewById(R.id.ll_list);
        // Offline at start: no request is made until the user taps retry.
        if (!isConnected(MainActivity.this)) {
            ln.setVisibility(View.VISIBLE);
        }else
        fetch();
        Button button = findViewById(R.id.tryAgain);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The panel stays visible while offline, so the user can tap again.
                if (isConnected(MainActivity.this)) {
                    ln.setVisibility(View.INVISIBLE);
                    fetch();
                }
            }
        });


    }

    /**
     * Shows the spinner until the list arrives, or the retry panel when it fails. Each success
     * replaces the layout manager and the adapter.
     */
    private void fetch() {
        final ProgressBar pb = findViewById(R.id.progressBar);
        pb.setVisibility(View.VISIBLE);
        new ApiService(MainActivity.this).getPostApi(new ApiService.OnproxyReceived() {
            @Override
            public void onReceived(List<Cl_Post> Proxy) {
                // Each success sets a new layout manager and adapter, so a retry replaces the old
                // list instead of adding to it.
                RecyclerView recyclerView = findViewById(R.id.recyclerV);
                recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(new Cl_Adapter(MainActivity.this, Proxy));
                pb.setVisibility(View.GONE);

            }

            @Override
            public void onFailed() {
                pb.setVisibility(View.GONE);
                // Looked up again by id because the local ln from onCreate is not in scope here.
                findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true at the first one found
     * connected. It returns false when none is connected or none exists.
     */
    public static boolean isConnected(Context context) {
        final ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        networkInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        networkInfo = con.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10,000 ms stores 10,000. A second press at 11,500 passes, since
        // 12,000 > 11,500, and exits. A press at 12,500 shows the toast again instead.
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Tap once again to exit", Toast.LENGTH_SHORT).show();
        }
        // Updated in both branches, so every press restarts the two-second window.
        back_pressed = System.currentTimeMillis();
    }

}
