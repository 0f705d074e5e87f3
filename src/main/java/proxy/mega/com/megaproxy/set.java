/*
 * Shows one proxy's server, port and secret, taken from the intent extras, in three EditTexts.
 * Three buttons copy the current text of each field to the clipboard and confirm with a snackbar.
 * The open and share buttons both use a link built once from the original extras, so edits made in
 * the fields do not reach it. A PromoService callback passes each item it receives to showPromo,
 * which reveals a clickable image when the item's bol2 is true.
 */
package proxy.mega.com.megaproxy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows one proxy's server, port and secret, with copy, open and share actions, plus an optional
 * image driven by PromoService.
 */
public class set extends AppCompatActivity {

    /**
     * Root layout the snackbars attach to.
     */
    ConstraintLayout crd;
    /**
     * Holds only the most recent snackbar; each copy makes a new one.
     */
    Snackbar snackbar;

    /**
     * Built once in onCreate, and shared by the open and share buttons.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_set);
        crd = findViewById(R.id.crd);

        Toolbar toolbar = findViewById(R.id.tol);
        setSupportActionBar(toolbar);
        // Enables the up arrow; the navigation listener below makes it close this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        final EditText et1 = findViewById(R.id.editT1);
        // A missing extra gives null. The field then shows empty, but string concatenation writes
        // it into the link as the text "null".
        String result1 = intent.getStringExtra("ip");
        et1.setText(result1);
        final EditText et2 = findViewById(R.id.editT2);
        String result2 = intent.getStringExtra("port");
        et2.setText(result2);
        final EditText et3 = findViewById(R.id.editT3);
        String result3 = intent.getStringExtra("secr");
        et3.setText(result3);


        Button button = findViewById(R.id.c1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each copy replaces the primary clip, so only the last copied field stays on the
                // clipboard; the label names which field it was.
                ClipboardManager clpbrd = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clpdata = ClipData.newPlainText("server", et1.getText());
                clpbrd.setPrimaryClip(clpdata);
                snackbar = Snackbar.make(crd, "Server copied to clipboard", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        });
        Button button2 = findViewById(R.id.c2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clpbrd = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clpdata = ClipData.newPlainText("port", et2.getText());
                clpbrd.setPrimaryClip(clpdata);
                snackbar = Snackbar.make(crd, "port copied to clipboard", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        });
        Button button3 = findViewById(R.id.c3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clpbrd = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clpdata = ClipData.newPlainText("secret", et3.getText());
                clpbrd.setPrimaryClip(clpdata);
                snackbar = Snackbar.make(crd, "secret copied to clipboard", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        });
        Button button4 = findViewById(R.id.b2);
        // Uses result1 to result3, not the EditTexts, which is why later edits do not change this
        // link.
        url = "https://t.me/proxy?server=" + result1 + "&port=" + result2 + "&secret=" + result3;
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the link to whichever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        Button button5 = findViewById(R.id.b3);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MT Proxy");
                // The shared text is the proxy link, a blank line, then a fixed channel link.
                String shareSub = "" + url + "\n\n : http://t.me/ProxyChannel";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
                // The chooser lets the user pick the target app each time instead of a saved
                // default.
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });
        // The promo request is made each time this activity is created, independent of the buttons
        // above.
        new PromoService(set.this).getPostApi(new PromoService.OnPromoReceived() {
            @Override
            public void onReceived(List<Cl_Post> Post) {
                // Items are shown in order into the same ImageView. Each later true item replaces
                // the click listener, and Picasso cancels an earlier load into the same view, so
                // the last item with bol2 true decides the image and link.
                for(int i =0;i<Post.size();i++){
                    showPromo(Post.get(i));
                }

            }
        });


    }

    public void showPromo(final Cl_Post post) {
        // Only items with bol2 true change the view; otherwise the image keeps the visibility set
        // in the layout.
        if(post.getBol2()) {
            ImageView image = findViewById(R.id.imageV);
            image.setVisibility(View.VISIBLE);
            // Picasso loads the im URL off the main thread and sets the image when it arrives.
            Picasso.get().load(post.getIm()).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image opens the item's lin URL with ACTION_VIEW.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.getLin())));

        }
    });
        }
    }


}
