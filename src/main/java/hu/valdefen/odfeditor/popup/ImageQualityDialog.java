/*
 * A titleless dialog picks an image quality from 1 to 10 with a NumberPicker and OK/Cancel
 * buttons, stored under "qualityNumber" in the preference file named by
 * UserSettingsActivity.sharedPrefString, the key IconSizeDialog also writes. OK commits the picker
 * value and dismisses; Cancel dismisses and resets the picker to the stored value, default 5.
 * Unlike IconSizeDialog, the picker moves one step at a time.
 */
package hu.valdefen.odfeditor.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import hu.valdefen.euroofficetablet.R;
import hu.valdefen.euroofficetablet.gui.openScreen.UserSettingsActivity;

@SuppressWarnings("UnusedDeclaration")
public class ImageQualityDialog extends Dialog implements DialogInterface.OnDismissListener {

    private final String sharedPrefString = UserSettingsActivity.sharedPrefString;

    private final SharedPreferences myPrefs;

    private NumberPicker qualityPicker;

    private Button btOk, btCancel;

    public ImageQualityDialog(Context context) {
        super(context);

        // Must precede setContentView, which fixes the window features.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.image_quality_setting);

        this.myPrefs = this.getContext().getSharedPreferences(sharedPrefString, Context.MODE_PRIVATE);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setCanceledOnTouchOutside(false);

        // Fills the widget fields that initWidgets and the button listeners below dereference.
        getWidgets();

        initWidgets();

        this.setOnDismissListener(this);

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectedQuality = qualityPicker.getValue();
                SharedPreferences.Editor sharedEditor = myPrefs.edit();
                sharedEditor.putInt("qualityNumber", selectedQuality);
                sharedEditor.commit();
                dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // Resetting after dismiss means a reshown dialog starts from the saved value
                // rather than the abandoned choice.
                qualityPicker.setValue(myPrefs.getInt("qualityNumber", 5));
            }
        });
    }

    private void getWidgets() {

        btOk = (Button) findViewById(R.id.bt_image_ok);
        btCancel = (Button) findViewById(R.id.bt_image_cancel);

        qualityPicker = (NumberPicker) this.findViewById(R.id.image_quality_picker);
    }

    private void initWidgets() {

        qualityPicker.setMaxValue(10);
        qualityPicker.setMinValue(1);
        qualityPicker.setWrapSelectorWheel(false);
        // Blocks focus on the picker's inner text field, so values change only by scrolling,
        // within 1 to 10 since wrapping is off.
        qualityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A stored value outside 1 to 10 is clamped by the picker; with no stored value it starts
        // at 5.
        qualityPicker.setValue(myPrefs.getInt("qualityNumber", 5));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public int getQualityNumber() {
        return this.qualityPicker.getValue();
    }

    public void setQualityPicker(int qualityNumber) {
        this.qualityPicker.setValue(qualityNumber);
    }
}
