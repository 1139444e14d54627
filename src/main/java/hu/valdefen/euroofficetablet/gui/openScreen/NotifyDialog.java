/*
 * Shows a dialog with no title, HTML-formatted text and two buttons. Each button opens a different
 * store page through an ACTION_VIEW intent and falls back to a toast with the failure string
 * InformationDialog also uses.
 */
package hu.valdefen.euroofficetablet.gui.openScreen;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import hu.valdefen.euroofficetablet.R;

public class NotifyDialog extends Dialog {

    public NotifyDialog(Context context) {
        super(context);

        initLayout();
    }


    private void initLayout() {

        // This must precede setContentView, since window features cannot be requested after
        // content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.version_information_layout2);

        TextView content = (TextView) findViewById(R.id.notifyContent);

        content.setText("Ide valami reklám szöveg kellene blabla blablabla blasadgs");

        // Being set last, this HTML string resource is the text that ends up displayed.
        content.setText(Html.fromHtml(getContext().getResources().getString(R.string.new_version_infromation_content_detailed)));



        Button btCalc = (Button) findViewById(R.id.calcButton);
        btCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app2");

                Intent openCalc = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // startActivity throws ActivityNotFoundException when no app handles the link,
                    // and the catch turns that into a long toast.
                    getContext().startActivity(openCalc);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.information_rate_fail), Toast.LENGTH_LONG).show();
                }

            }
        });

        Button btPres = (Button) findViewById(R.id.presenterButton);

        btPres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app3");

                // Same pattern as the first button, only pointing at another store page.
                Intent openPres = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getContext().startActivity(openPres);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.information_rate_fail), Toast.LENGTH_LONG).show();
                }

            }
        });

    }



}
