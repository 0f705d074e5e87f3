package proxy.mega.com.megaproxy;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ListServer server;
    private MainActivity main;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static String proxy(String id, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return "{\"id\":\"" + id + "\",\"ip\":\"192.0.2." + id + "\",\"port\":\"44" + id + "\",\"sec\":\"dd" + id
                + "\",\"date\":" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "}";
    }

    /**
     * The server is started first so that its URL is set when the activity's setup begins loading.
     */
    private RecyclerView start(Map<String, String> files) throws Exception {
        server = new ListServer(files);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerV);
        View panel = main.findViewById(R.id.ll_list);
        // Returns once rows are shown or the Try again panel is visible, or after 20 s.
        ListServer.waitFor(() -> list.getChildCount() > 0 || panel.getVisibility() == View.VISIBLE);
        return list;
    }

    private RecyclerView startList() throws Exception {
        // The middle entry has only id and ip. Two rows are expected, so an incomplete entry is
        // left out.
        return start(Map.of("proxy.txt", "[" + proxy("1", 0) + ",{\"id\":\"9\",\"ip\":\"192.0.2.9\"}," + proxy("2", 3) + "]"));
    }

    @Test
    public void showsOneRowPerCompleteEntryWithItsAge() throws Exception {
        RecyclerView list = startList();
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // An entry dated today shows "New" instead of a day count.
        assertEquals("1  192.0.2.1  New", RunApp.row(list.getChildAt(0)));
        assertEquals("2  192.0.2.2  3 days ago", RunApp.row(list.getChildAt(1)));
    }

    @Test
    public void aClientErrorShowsTheBackupList() throws Exception {
        // Only the backup file exists, so proxy.txt gets a 404 before proxy1.txt is asked for.
        RecyclerView list = start(Map.of("proxy1.txt", "[" + proxy("7", 0) + "]"));
        assertEquals(List.of("proxy.txt", "proxy1.txt"), server.asked);
        assertEquals("7  192.0.2.7  New", RunApp.row(list.getChildAt(0)));
    }

    @Test
    public void aServerErrorShowsTryAgainInsteadOfTheSpinner() throws Exception {
        start(Map.of("proxy.txt", "500", "proxy1.txt", "[]"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_list).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        // After a 500 the backup is not requested, even though proxy1.txt exists here.
        assertEquals(List.of("proxy.txt"), server.asked);
    }

    @Test
    public void tappingARowOpensThatProxy() throws Exception {
        startList().getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(set.class.getName(), open.getComponent().getClassName());
        assertEquals("192.0.2.2 442 dd2", open.getStringExtra("ip") + " " + open.getStringExtra("port") + " " + open.getStringExtra("secr"));
    }

    @Test
    public void offlineShowsTryAgainWhichLoadsOnlyOnceOnline() throws Exception {
        // The server is built directly because start() would wait for rows that never come while
        // offline.
        server = new ListServer(Map.of("proxy.txt", "[" + proxy("1", 0) + "]"));
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // The mobile network and the active network are both cleared, so the activity finds no
        // connection when it starts.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = main.findViewById(R.id.ll_list);
        assertEquals(View.VISIBLE, panel.getVisibility());

        main.findViewById(R.id.tryAgain).performClick();
        // Gives any request time to reach the server, so an empty asked list shows that nothing
        // was sent.
        Thread.sleep(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(server.asked.isEmpty());

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.findViewById(R.id.tryAgain).performClick();
        // Once online, the panel is hidden at the moment of the tap, before the list arrives.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        RecyclerView list = main.findViewById(R.id.recyclerV);
        ListServer.waitFor(() -> list.getChildCount() > 0);
        assertEquals("1  192.0.2.1  New", RunApp.row(list.getChildAt(0)));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        // No server is needed because only back handling is tested.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Tap once again to exit", ShadowToast.getTextOfLatestToast());
        // Called right after the first press, so it falls well within the two seconds.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
