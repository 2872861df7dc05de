/*
 * Finds installed font files on a background thread and lists them in a RecyclerView, with each
 * row drawn in its own typeface. FindFontsTask scans a fixed set of directories, reads each file's
 * name through TTFAnalyzer and publishes every readable font. Each found font is added to
 * sortedFonts on the main thread. The SortedList keeps rows ordered by name, ignoring case, and
 * its callback tells the adapter about each insertion so rows appear as they are found. Binding
 * loads the Typeface from the stored path and tags the row with its FontHolder.
 */
package com.peldevio.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to load our list of fonts
 */
public class FontPickerAdapter extends RecyclerView.Adapter {
    private List<String> fontPaths = new ArrayList<>();
    private List<String> fontNames = new ArrayList<>();
    private Context mContext;

    /**
     * The list starts empty, so getItemCount returns 0 until the task publishes its first font.
     * Java runs field initializers such as sortedFonts before this body, so the list already
     * exists when results arrive.
     */
    public FontPickerAdapter(Context c) {
        mContext = c;
        inflater = LayoutInflater.from(mContext);
        // find the system fonts in the background
        FindFontsTask findFontsTask = new FindFontsTask(this);
        findFontsTask.execute();

    }

    private LayoutInflater inflater;
    /**
     * Holds fonts in the order given by FontSorterAdapter.compare. Through
     * SortedListAdapterCallback, each insertion notifies this adapter, so no manual notify calls
     * are needed.
     */
    SortedList<FontHolder> sortedFonts = new SortedList<>(FontHolder.class, new FontSorterAdapter(this));

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with no parent; RecyclerView attaches the returned view itself.
        View view = inflater.inflate(R.layout.font_list_item, null);

        return new ItemViewHolder(view);
    }

    /**
     * Pairs the name read from inside a font file with the absolute path used to load its
     * Typeface.
     */
    public class FontHolder {
        String fontName;
        String fontPath;

        public FontHolder(String fontName, String fontPath) {
            this.fontName = fontName;
            this.fontPath = fontPath;
        }

        public String getFontName() {
            return fontName;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public String getFontPath() {
            return fontPath;
        }

        public void setFontPath(String fontPath) {
            this.fontPath = fontPath;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        TextView view = itemViewHolder.fontView;

        // The Typeface is read from the file on every bind, so the preview shows each name in its
        // own font.
        Typeface tface = Typeface.createFromFile(sortedFonts.get(i).getFontPath());
        view.setTypeface(tface);

        view.setText(sortedFonts.get(i).getFontName());
        // The tag lets any code holding the row view recover the chosen font's name and path.
        viewHolder.itemView.setTag(sortedFonts.get(i));
    }

    @Override
    public int getItemCount() {
        return sortedFonts.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView fontView;

        public ItemViewHolder(View itemView) {

            super(itemView);
            // Looked up once per holder, so binding does not search the view tree again.
            fontView = itemView.findViewById(R.id.fontText);
        }
    }

    /**
     * AsyncTask runs doInBackground off the main thread and runs onProgressUpdate on the main
     * thread, so sortedFonts is only changed there.
     */
    private class FindFontsTask extends AsyncTask<Void, FontHolder, Void> {

        FontPickerAdapter adapter;

        public FindFontsTask(FontPickerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onProgressUpdate(FontHolder... values) {
            super.onProgressUpdate(values);
            for (FontHolder value : values) {
                sortedFonts.add(value);     //add and refresh as fonts are found.
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Directories are scanned in this order, and any that do not exist are skipped. The
            // same font name found in two directories gives two rows, because the paths differ.
            String fontdirs[] = {"/system/fonts", "/system/font", "/data/fonts"};

            TTFAnalyzer analyzer = new TTFAnalyzer();

            for (String fontdir : fontdirs) {
                File dir = new File(fontdir);
                if (!dir.exists())
                    continue;

                File[] files = dir.listFiles();
                // listFiles returns null when the path is not a readable directory.
                if (files == null)
                    continue;

                for (File file : files) {
                    String fontName = analyzer.getTtfFontName(file.getAbsolutePath());

                    // skip unreadable fonts and the clock fonts
                    if (null != fontName && !fontName.startsWith("AndroidClock")) {
                        // Hands the holder to onProgressUpdate on the main thread.
                        publishProgress(new FontHolder(fontName, file.getAbsolutePath()));
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    /**
     * When compare returns 0 for two fonts, SortedList uses areItemsTheSame to decide whether to
     * replace the existing entry or keep both.
     */
    private class FontSorterAdapter<T extends FontHolder> extends SortedListAdapterCallback<T> {
        public FontSorterAdapter(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        public int compare(FontHolder o1, FontHolder o2) {
            // Case is ignored, so "arial" and "Arial" tie and "noto" sorts before "Roboto". Names
            // are never null here because doInBackground drops fonts whose name is null.
            return o1.getFontName().compareToIgnoreCase(o2.getFontName());
        }

        @Override
        public boolean areContentsTheSame(FontHolder oldItem, FontHolder newItem) {
            return oldItem.getFontName().equals(newItem.getFontName()) &&
                    oldItem.getFontPath().equals(newItem.getFontPath());
        }

        @Override
        public boolean areItemsTheSame(FontHolder item1, FontHolder item2) {
            // Both name and path must match, so different files that share a font name stay as
            // separate rows.
            return item1.getFontName().equals(item2.getFontName()) &&
                    item1.getFontPath().equals(item2.getFontPath());
        }
    }
}
