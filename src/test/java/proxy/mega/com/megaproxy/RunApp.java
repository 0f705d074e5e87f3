/*
 * Registers Picasso's provider and finds the activity from the launcher intent, not from a fixed
 * class. It then waits for rows or the Try again panel and prints each row with row(), which
 * MainActivityTest shares. With a row number it taps that row and builds set from the intent the
 * tap started. It prints the three fields, then waits for the promo image and taps it to print the
 * link it opens.
 */
package proxy.mega.com.megaproxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, run by start.sh and not by mvn test: Robolectric stands in for Android. It does the
 * host's part (the manifest's provider, the launcher intent, the main looper) and prints what the
 * screen shows; with -Drow=N it taps that row and prints the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The authority is the package name followed by Picasso's suffix, as the manifest's
        // provider entry would give it.
        Robolectric.setupContentProvider(PicassoProvider.class, "proxy.mega.com.megaproxy.com.squareup.picasso");
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerV);
        View retry = main.findViewById(R.id.ll_list);
        ListServer.waitFor(() -> list.getChildCount() > 0 || retry.getVisibility() == View.VISIBLE);
        if (retry.getVisibility() == View.VISIBLE) System.out.println("No list arrived; the screen shows Try again");
        else if (list.getChildCount() == 0) System.out.println("No list arrived; the spinner still shows");
        for (int i = 0; i < list.getChildCount(); i++) System.out.println(row(list.getChildAt(i)));
        String row = System.getProperty("row");
        // row is counted from 1. A missing row, or one greater than the number of shown rows, ends
        // the run after the list is printed.
        if (row == null || list.getChildCount() < Integer.parseInt(row)) return;

        list.getChildAt(Integer.parseInt(row) - 1).performClick();
        // The started intent carries the ip, port and secr extras that set reads.
        Activity set = Robolectric.buildActivity(set.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = set.findViewById(android.R.id.content);
        System.out.println("Server: " + text(screen, R.id.editT1) + "\nPort: " + text(screen, R.id.editT2) + "\nSecret: " + text(screen, R.id.editT3));
        View image = set.findViewById(R.id.imageV);
        ListServer.waitFor(() -> image.getVisibility() == View.VISIBLE);
        // When no promo shows within 20 s, the run ends without a tap.
        if (image.getVisibility() != View.VISIBLE) return;
        image.performClick();
        System.out.println("Promo image shows; a tap opens " + shadowOf(set).getNextStartedActivity().getData());
    }

    /** What a row of the list shows: id, ip and age. */
    static String row(View row) {
        return text(row, R.id.tv_num) + "  " + text(row, R.id.tv_ip) + "  " + text(row, R.id.tv_day);
    }

    private static String text(View view, int id) {
        // Every id passed here must be a TextView; any other view type throws ClassCastException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
