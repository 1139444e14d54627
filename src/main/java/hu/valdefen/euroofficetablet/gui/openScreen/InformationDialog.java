/*
 * Builds a dialog with no title and a transparent, undimmed window that shows an HTML-formatted
 * information text and three buttons. Every constructor runs initLayout, which inflates the
 * layout, wires the buttons and fills the text. show widens the window to full width before
 * displaying it. The rate button opens a store page through an ACTION_VIEW intent, the close
 * button dismisses the dialog, and the third button opens a NotifyDialog on top.
 */
package hu.valdefen.euroofficetablet.gui.openScreen;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import hu.valdefen.euroofficetablet.R;

public class InformationDialog extends Dialog {
    private TextView infos;

    public InformationDialog(Context context) {
        super(context);

        initLayout();
    }

    public InformationDialog(Context context, int theme) {
        super(context, theme);

        initLayout();
    }

    public InformationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        initLayout();
    }

    private void initLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must come before setContentView, because the framework rejects window
        // features once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_layout);

        infos = (TextView) findViewById(R.id.information_content);

        Button btRate = (Button) findViewById(R.id.information_rate);
        btRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app1");
                Log.d("marketrate", "" + uri);
                // ACTION_VIEW lets whichever app handles the link open it. When none does,
                // startActivity throws ActivityNotFoundException and a long toast is shown
                // instead.
                Intent marketRate = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getContext().startActivity(marketRate);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                            getContext(),
                            getContext().getResources().getString(
                                    R.string.information_rate_fail),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btClose = (Button) findViewById(R.id.information_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btOthers = (Button) findViewById(R.id.information_others);
        btOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyDialog dia = new NotifyDialog(getContext());
                dia.show();

            }
        });

        // Html.fromHtml turns the markup in the string resource into styled text for the TextView.
        infos.setText(Html
                .fromHtml(
                        getContext().getResources().getString(R.string.infromation_content)
                ));
    }

    @Override
    public void show() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from a copy of the current attributes keeps the earlier flags and background so
        // that only width and height change. onWindowAttributesChanged applies them before
        // super.show.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
        super.show();
    }
}
