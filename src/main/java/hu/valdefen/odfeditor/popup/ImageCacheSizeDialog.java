/*
 * Lets the user choose an image cache size in bytes on a SeekBar whose maximum is 40% of
 * Runtime.maxMemory, stored as a long under "progressPoint" in the shared preference file, with
 * half that maximum as default. initCacheDialog recomputes the maximum and reloads the stored
 * value at construction, in onCreate and in onStop, so a change closed with Cancel is gone the
 * next time the dialog appears. OK commits the current progress; the seek listener keeps user-set
 * values at least the byte size of a platform gallery icon and keeps the size label current.
 */
package hu.valdefen.odfeditor.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.valdefen.app.App;
import hu.valdefen.euroofficetablet.R;
import hu.valdefen.euroofficetablet.gui.openScreen.UserSettingsActivity;

@SuppressWarnings("UnusedDeclaration")
public class ImageCacheSizeDialog extends Dialog {

    private final String sharedPrefString = UserSettingsActivity.sharedPrefString;

    private final Runtime rt = Runtime.getRuntime();
    private final SharedPreferences myPrefs;
    private final int minimalSize;
    private TextView imgCacheSizeTw;
    private SeekBar cacheSizeSeekBar;
    private Button btOk, btCancel;
    private long availableSize, progressPoint;

    public ImageCacheSizeDialog(Context context) {
        super(context);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.image_cache_setting);

        this.myPrefs = this.getContext().getSharedPreferences(sharedPrefString, Context.MODE_PRIVATE);

        // Byte count of the decoded ic_menu_gallery bitmap; the cast requires the platform
        // drawable to be a BitmapDrawable.
        minimalSize = ((BitmapDrawable) this.getContext().getResources().getDrawable(android.R.drawable.ic_menu_gallery)).getBitmap().getByteCount();

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setCanceledOnTouchOutside(false);

        getWidgets();

        initCacheDialog();

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences.Editor sharedEditor = myPrefs.edit();
                // The int progress is widened to long to match how initCacheDialog reads the key.
                sharedEditor.putLong("progressPoint", getCacheSizeSeekBarProgress());
                sharedEditor.commit();
                dismiss();

            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is written; onStop later resets the bar from the stored value.
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCacheDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        initCacheDialog();
    }

    private void getWidgets() {
        btOk = (Button) findViewById(R.id.bt_image_ok);
        btCancel = (Button) findViewById(R.id.bt_image_cancel);

        cacheSizeSeekBar = (SeekBar) findViewById(R.id.sb_img);

        imgCacheSizeTw = (TextView) findViewById(R.id.imgCacheSize_tv);

        OnSeekbarChangeListener seekBarListener = new OnSeekbarChangeListener();
        cacheSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

    }

    /** A maximum a rendelkezésre álló memória 40%-a, az alapértelmezett ennek a fele */
    private void initCacheDialog() {
        availableSize = rt.maxMemory();

        // Example: with maxMemory 268435456 bytes the maximum is 107374182 and the default
        // 53687091, both truncated from 0.4 times the heap.
        cacheSizeSeekBar.setMax((int) (availableSize * 0.4));
        cacheSizeSeekBar.setProgress((int) (myPrefs.getLong("progressPoint", (long) ((availableSize * 0.4) / 2))));
        // Raises a stored value below 4095 to 4096; a stored 1000 shows as 4096 on the bar.
        if (cacheSizeSeekBar.getProgress() < 4095) {
            cacheSizeSeekBar.setProgress(4096);
        }

        // The label formats the value read again from preferences, or the default, not the bar's
        // progress after the raise above.
        imgCacheSizeTw.setText(App.getFileSizeInHumanFormat(myPrefs.getLong("progressPoint", (long) ((availableSize * 0.4) / 2))));

    }

    public void setImgCacheSizeTw(String imgCacheSizeText) {
        this.imgCacheSizeTw.setText(imgCacheSizeText);
    }

    public int getCacheSizeSeekBarProgress() {
        return this.cacheSizeSeekBar.getProgress();
    }

    public void setCacheSizeSeekBarProgress(int progress) {
        this.cacheSizeSeekBar.setProgress(progress);
    }

    public long getDefaultCacheSize() {
        return (long) ((availableSize * 0.4) / 2);
    }

    public class OnSeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are handled; setProgress calls, including the one below, report
            // fromUser false, so they neither loop nor get clamped.
            if (fromUser) {
                progressPoint = seekBar.getProgress();
                // Nem engedi egy ikon méreténél kisebbre állítani
                if (progressPoint < minimalSize) {
                    progressPoint = minimalSize;
                    seekBar.setProgress((int) progressPoint);
                }
                imgCacheSizeTw.setText(App.getFileSizeInHumanFormat(seekBar.getProgress()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }
}
