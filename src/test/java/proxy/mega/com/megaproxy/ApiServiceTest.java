package proxy.mega.com.megaproxy;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private ListServer server;
    private final List<List<Cl_Post>> received = new ArrayList<>();

    @After
    public void stopServer() {
        server.stop();
    }

    private void load(Map<String, String> files) throws Exception {
        server = new ListServer(files);
        new ApiService(RuntimeEnvironment.getApplication()).getPostApi(received::add);
    }

    @Test
    public void aClientErrorLoadsTheBackupList() throws Exception {
        load(Map.of("proxy1.txt", "[{\"id\":\"7\",\"ip\":\"198.51.100.7\",\"port\":\"443\",\"sec\":\"dd7\",\"date\":20261201}]"));
        ListServer.waitFor(() -> !received.isEmpty());
        assertEquals(List.of("proxy.txt", "proxy1.txt"), server.asked);
        assertEquals("198.51.100.7", received.get(0).get(0).getIpProxy());
    }

    @Test
    public void aServerErrorLeavesTheCallbackUncalled() throws Exception {
        load(Map.of("proxy.txt", "500", "proxy1.txt", "[]"));
        ListServer.waitFor(() -> !server.asked.isEmpty());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("proxy.txt"), server.asked);
        assertTrue(received.isEmpty());
    }
}
