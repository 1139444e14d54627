/*
 * Binds each browser list item to a row showing its icon, name, size for files, last-modified date
 * and an optional selection checkbox. getView fills recycled or newly inflated rows. getIcon picks
 * an icon resource from the item's type and extension, then either takes it from the shared
 * LruCache or starts an IconLoaderAsyncTask. That task loads the drawable off the UI thread,
 * stores it in the same cache and sets it on the view only if the view's tag still points at that
 * task. The checkable flag decides whether checkboxes show; while it is off, drawing a row clears
 * that item's checked state.
 */
package hu.valdefen.euroofficetablet.gui.browser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import hu.valdefen.app.App;
import hu.valdefen.euroofficetablet.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class BrowserAdapter extends ArrayAdapter<BrowserActivity.BrowserAdapterItem> {

    private final Context context;
    private final ArrayList<BrowserActivity.BrowserAdapterItem> fileLists;
    private final int resourceId;
    /**
     * Shared with the caller and keyed by drawable resource ID, so each icon is loaded once and
     * reused across rows.
     */
    private final LruCache<Integer, Drawable> iconCache;
    /**
     * Read on each getView call, so a change applies to rows as they are next drawn.
     */
    private boolean checkable;

    public BrowserAdapter(Context context,
            int textViewResourceId,
            ArrayList<BrowserActivity.BrowserAdapterItem> objects,
            LruCache<Integer, Drawable> cache) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.fileLists = objects;
        this.resourceId = textViewResourceId;
        this.iconCache = cache;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row still holds the previous item's values, so every view below is set on
        // each call, including both visibility branches.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceId, null);
        }
        CheckBox checkItem = (CheckBox) row.findViewById(R.id.browser_row_checkbox);
        ImageView iconItem = (ImageView) row.findViewById(R.id.browser_row_icon);
        TextView nameItem = (TextView) row.findViewById(R.id.browser_row_name);
        TextView sizeItem = (TextView) row.findViewById(R.id.browser_row_size);
        TextView dateItem = (TextView) row.findViewById(R.id.browser_row_date);

        String date = null;

        iconItem = getIcon(fileLists.get(position).getFile(), iconItem);


        checkItem.setChecked(fileLists.get(position).isChecked());
        // The checkbox only mirrors the item's state, which is set from the item just above, and
        // taps do not toggle it.
        checkItem.setClickable(false);
        if (checkable) {
            checkItem.setVisibility(View.VISIBLE);
        } else {
            // This runs after the checkbox was set from the old value, but the box is hidden.
            // Unchecking the item means that turning checkable off clears the selections of rows
            // as they are redrawn.
            fileLists.get(position).setChecked(false);
            checkItem.setVisibility(View.GONE);
        }

        date = getLastModifiedDate((fileLists.get(position).getFile().lastModified()));
        String name = fileLists.get(position).getFile().getName();

        nameItem.setText(name);
        nameItem.setSelected(true);
        // Directories get no size; the view is hidden rather than left showing a recycled row's
        // text.
        if (!fileLists.get(position).getFile().isDirectory()) {
            sizeItem.setText(App.getFileSizeInHumanFormat(fileLists.get(position).getFile().length()));
            sizeItem.setVisibility(View.VISIBLE);
        } else {
            sizeItem.setVisibility(View.GONE);
        }
        dateItem.setText(date);
        return row;
    }

    /**
     * Format string for lastModifiedDate
     * @param milliseconds - long value
     * @return the date and the time in the context's locale formats, separated by a space
     */
    private String getLastModifiedDate(long milliseconds) {
        return (DateFormat.getDateFormat(context).format(new Date(milliseconds))
                + " " + DateFormat.getTimeFormat(context).format(new Date(milliseconds)));
    }

    /**
     * The icon is chosen by a case-sensitive extension match, so "A.ODT" gets the unknown-file
     * icon. On a cache hit the icon is set at once; otherwise an IconLoaderAsyncTask sets it when
     * loading finishes, unless the recycled view has been given another icon since. A path that
     * is neither a file nor a directory leaves the view's icon unchanged.
     */
    private ImageView getIcon(File f, ImageView v) {
        // Clearing the tag makes any task still loading for this recycled view fail the tag check
        // in onPostExecute, so a late result cannot replace the icon chosen now.
        v.setTag(null);
        if (f.isFile()) {
            if (f.getName().endsWith(".odt")) {

                int drawableID = R.drawable.ic_browser_file_odt;
                Drawable icon = iconCache.get(drawableID);

                if (icon != null) {
                    v.setImageDrawable(icon);
                } else {
                    new IconLoaderAsyncTask(v).execute(drawableID);
                }
            } else if (f.getName().endsWith(".odp")
                    || f.getName().endsWith(".ppt")
                    || f.getName().endsWith(".pptx")
                    || f.getName().endsWith(".pps")
                    || f.getName().endsWith(".ppsx")) {

                int drawableID = R.drawable.ic_browser_file_odp;
                Drawable icon = iconCache.get(drawableID);

                if (icon != null) {
                    v.setImageDrawable(icon);
                } else {
                    new IconLoaderAsyncTask(v).execute(drawableID);
                }
            } else if (f.getName().endsWith(".ods")) {

                int drawableID = R.drawable.ic_browser_file_ods;
                Drawable icon = iconCache.get(drawableID);

                if (icon != null) {
                    v.setImageDrawable(icon);
                } else {
                    new IconLoaderAsyncTask(v).execute(drawableID);
                }
            } else {

                int drawableID = R.drawable.ic_browser_file_unknown;
                Drawable icon = iconCache.get(drawableID);

                if (icon != null) {
                    v.setImageDrawable(icon);
                } else {
                    new IconLoaderAsyncTask(v).execute(drawableID);
                }
            }

        } else if (f.isDirectory()) {
            int drawableID = R.drawable.ic_browser_folder;
            Drawable icon = iconCache.get(drawableID);

            if (icon != null) {
                v.setImageDrawable(icon);
            } else {
                new IconLoaderAsyncTask(v).execute(drawableID);

            }
        }
        return v;
    }

    /**
     * Loads one drawable by resource ID off the UI thread and hands it back through a weak
     * reference, so a pending load does not keep the row view alive.
     */
    private class IconLoaderAsyncTask extends AsyncTask<Integer, Void, Drawable> {

        private final WeakReference<ImageView> imageViewReference;

        public IconLoaderAsyncTask(ImageView v) {
            this.imageViewReference = new WeakReference<ImageView>(v);
            // The tag marks this task as the view's current load until getIcon or a later task
            // replaces it.
            v.setTag(this);
        }

        @Override
        protected Drawable doInBackground(Integer... params) {
            // The cache is checked again because another task for the same ID may have filled it
            // after getIcon missed.
            Drawable drawable = getBitmapFromMemCache(params[0]);
            if (drawable == null) {
                drawable = getContext().getResources().getDrawable(params[0]);
                // Stores only if the key is still absent, so when two tasks race the first
                // drawable stays cached, though each task still shows its own.
                addBitmapToMemoryCache(params[0], drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);

            if (imageViewReference != null) {
                final ImageView imageView = imageViewReference.get();
                // Drops the result if the view was garbage-collected or has since been given
                // another task or a cached icon.
                if (imageView != null && imageView.getTag() == this) {
                    imageView.setImageDrawable(result);
                }
            }
        }

        public void addBitmapToMemoryCache(Integer key, Drawable drawable) {
            if (getBitmapFromMemCache(key) == null) {
                iconCache.put(key, drawable);
            }
        }

        public Drawable getBitmapFromMemCache(Integer key) {
            return iconCache.get(key);
        }
    }

    public boolean isCheckable() {
        return checkable;
    }

    /**
     * Takes effect only for rows drawn after the change.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }
}
