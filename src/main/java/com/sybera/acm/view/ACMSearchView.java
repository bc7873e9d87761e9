/*
 * Builds a search box from an inflated layout holding a text field, a search icon, an undo icon
 * and a progress bar, and forwards searches to an OnACMSearchListener. Each non-empty text change
 * runs doSearch on a background thread through AsyncSearch, shows the progress bar, then calls
 * onSearchFinished on the main thread. Emptying the text calls clearSearch at once and sets
 * needsToClearSearch, so a search still running calls clearSearch again when it finishes. Tapping
 * the icon runs doSearch and onSearchFinished directly on the main thread.
 */
package com.sybera.acm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sybera.acm.R;

public class ACMSearchView extends FrameLayout {

    /**
     * Called from the main thread and, through AsyncSearch, from a worker thread, so its doSearch
     * has to work off the main thread.
     */
    private OnACMSearchListener listener;
    private ProgressBar searchProgress;

    private EditText searchEText;
    private ImageView searchIcon;
    private ImageView searchUndo;

    public ACMSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and then added as the only child of this FrameLayout.
        View acmSearchView = inflateSearchView(context);
        addView(acmSearchView);
        findViews(acmSearchView);
        setSearchHint(context, attrs);
        setListeners();
        setFocusable(true);
    }

    private void setSearchHint(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ACMSearchView);
        // Only the first attribute returned is checked.
        if (a.getIndexCount() > 0) {
            int firstAttr = a.getIndex(0);
            if (firstAttr == R.styleable.ACMSearchView_searchHint) {
                searchEText.setHint(a.getString(firstAttr));
            }
        }
        a.recycle();
    }

    private void findViews(View acmSearchView) {
        searchEText = acmSearchView.findViewById(R.id.searchEText);
        searchIcon = acmSearchView.findViewById(R.id.searchIcon);
        searchUndo = acmSearchView.findViewById(R.id.searchUndo);
        searchProgress = acmSearchView.findViewById(R.id.searchProgress);
    }

    private void setListeners() {
        searchUndo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                undoSearch();
            }
        });
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike typing, this path shows no progress bar and holds the main thread for as
                // long as doSearch takes.
                listener.doSearch(searchEText.getText().toString());
                listener.onSearchFinished();
            }
        });
        searchEText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    // Every non-empty change starts a new AsyncSearch, and none is cancelled, so
                    // searches can overlap and finish out of order. A pending clear is for searches
                    // started before it, not this one.
                    needsToClearSearch = false;
                    new AsyncSearch().execute(s.toString());
                } else {
                    needsToClearSearch = true;
                    listener.clearSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void undoSearch() {
        // Emptying a non-empty field fires onTextChanged, which already calls clearSearch and sets
        // the pending-clear flag; the next line then reaches the listener once more.
        clearSearchText();
        listener.clearSearch();
    }

    public void clearSearchText() {
        searchEText.setText("");
    }

    private View inflateSearchView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.acm_search_view_layout, null);
    }

    /**
     * It must be set before any user input, or the callbacks dereference null.
     */
    public void setOnACMSearchListener(OnACMSearchListener listener) {
        this.listener = listener;
    }

    public interface OnACMSearchListener {

        void doSearch(String searchText);

        void onSearchFinished();

        void clearSearch();
    }

    /**
     * Written by onTextChanged and read in onPostExecute, both on the main thread. Trace: typing
     * "a" starts search A; deleting it calls clearSearch and sets this flag to true; when A
     * finishes, clearSearch runs again and the flag goes back to false.
     */
    private boolean needsToClearSearch = false;

    /**
     * An inner class, so it can read the outer view's listener, progress bar and flag.
     */
    private class AsyncSearch extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            searchProgress.setVisibility(VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Guards against execute being called with no argument.
            if (params != null && params.length > 0) {
                listener.doSearch(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Whichever search finishes first hides the bar, even while other searches are still
            // running.
            searchProgress.setVisibility(GONE);
            listener.onSearchFinished();
            // The flag belongs to the outer view and is reset after one clear or by a newer search,
            // so only the first search to finish acts on it.
            if (needsToClearSearch) {
                listener.clearSearch();
                needsToClearSearch = false;
            }
        }
    }
}
