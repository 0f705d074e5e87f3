/*
 * Opens set with fixed extras and checks what the screen does with them. The checks cover the
 * shown fields, the up arrow, the three copy buttons, the Telegram link, the share chooser and the
 * promo image. Only the promo test needs a ListServer, and it serves mt.txt and stops the server
 * itself.
 */
package proxy.mega.com.megaproxy;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetTest {

    /**
     * Uses the same server, port and secret that open() passes as extras.
     */
    private static final String LINK = "https://t.me/proxy?server=192.0.2.7&port=443&secret=dd77";

    /**
     * The extra keys are "ip", "port" and "secr", which MainActivity's row tap also sends.
     */
    private static set open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), set.class)
                .putExtra("ip", "192.0.2.7").putExtra("port", "443").putExtra("secr", "dd77");
        return Robolectric.buildActivity(set.class, intent).setup().get();
    }

    private static String text(set screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProxyAndTheUpArrowCloses() {
        set screen = open();
        assertEquals("192.0.2.7 443 dd77", text(screen, R.id.editT1) + " " + text(screen, R.id.editT2) + " " + text(screen, R.id.editT3));
        Toolbar bar = screen.findViewById(R.id.tol);
        // The up arrow is the toolbar's ImageButton child, so every ImageButton in the toolbar is
        // clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachCopyButtonCopiesItsOwnFieldsCurrentText() {
        set screen = open();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each pair holds a field id and the id of the button that copies that field.
        int[][] fieldAndButton = {{R.id.editT1, R.id.c1}, {R.id.editT2, R.id.c2}, {R.id.editT3, R.id.c3}};
        for (int[] pair : fieldAndButton) {
            ((EditText) screen.findViewById(pair[0])).setText("edited " + pair[0]);
            screen.findViewById(pair[1]).performClick();
            assertEquals("edited " + pair[0], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertTrue(screen.snackbar.isShownOrQueued());
        }
    }

    @Test
    public void openInTelegramViewsTheProxyLink() {
        set screen = open();
        screen.findViewById(R.id.b2).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + LINK, view.getAction() + " " + view.getDataString());
    }

    @Test
    public void shareOffersTheLinkAndTheChannel() {
        set screen = open();
        screen.findViewById(R.id.b3).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is the link, a blank line, then " : " and the channel link.
        assertEquals(LINK + "\n\n : http://t.me/ProxyChannel", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promoShowsOnlyAnEntryWithB2AndItsTapOpensItsLink() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "proxy.mega.com.megaproxy.com.squareup.picasso");
        // Only the first entry has b2 true. Its image points at port 9 on the local host, and the
        // second entry has b2 false.
        ListServer server = new ListServer(Map.of("mt.txt", "[{\"b1\":true,\"b2\":true,\"im\":\"http://127.0.0.1:9/a.png\","
                + "\"li\":\"https://example.org/a\"},{\"b1\":true,\"b2\":false,\"im\":\"\",\"li\":\"https://example.org/b\"}]"));
        set screen = open();
        View image = screen.findViewById(R.id.imageV);
        ListServer.waitFor(() -> image.getVisibility() == View.VISIBLE);
        // This class has no @After, so the server is stopped here once the image has shown.
        server.stop();
        image.performClick();
        // The tap opens the li of the b2 entry, not the other entry's link.
        assertEquals("https://example.org/a", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
