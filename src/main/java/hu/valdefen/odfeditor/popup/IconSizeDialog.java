/*
 * A titleless dialog with a transparent window background lets the user pick an icon size from 40
 * to 100 in steps of five. The value lives under "qualityNumber" in the preference file named by
 * UserSettingsActivity.sharedPrefString, the same key ImageQualityDialog uses. OK commits the
 * picker value and dismisses; Cancel dismisses and resets the picker to the stored value, default
 * 60, so a reused dialog reopens on the saved size.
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

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class IconSizeDialog extends Dialog implements DialogInterface.OnDismissListener {

    private final String sharedPrefString = UserSettingsActivity.sharedPrefString;

    private final SharedPreferences myPrefs;

    private NumberPicker qualityPicker;

    private Button btOk, btCancel;

    public IconSizeDialog(Context context) {
        super(context);

        // Must precede setContentView, which fixes the window features.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.image_quality_setting);

        this.myPrefs = this.getContext().getSharedPreferences(sharedPrefString, Context.MODE_PRIVATE);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setCanceledOnTouchOutside(false);

        // getWidgets fills the fields that initWidgets and the button listeners use, so it must
        // come first.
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
                // Resetting after dismiss discards the unsaved choice, since UserSettingsActivity
                // keeps and reshows this same dialog object.
                qualityPicker.setValue(myPrefs.getInt("qualityNumber", 60));
            }
        });
    }

    private void getWidgets() {

        btOk = (Button) findViewById(R.id.bt_image_ok);
        btCancel = (Button) findViewById(R.id.bt_image_cancel);

        qualityPicker = (NumberPicker) this.findViewById(R.id.image_quality_picker);
    }

    private void initWidgets() {

        qualityPicker.setMaxValue(100);
        qualityPicker.setMinValue(40);
        qualityPicker.setWrapSelectorWheel(false);
        // Blocks focus on the picker's inner text field, so values change only by scrolling.
        qualityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        qualityPicker.setValue(myPrefs.getInt("qualityNumber", 60)); // * Alapértelmezett

        // Ötösével lépteti az értéket
        qualityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Replaces each one-step move with a five-step move from the old value: 60 to 61
                // becomes 65, 60 to 59 becomes 55; with wrapping off the picker keeps results
                // within 40 to 100.
                picker.setValue(newVal < oldVal ? oldVal - 5 : oldVal + 5);
            }
        });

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
