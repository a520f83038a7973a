/*
 * Replaces a spinner's drop-down with a search dialog. onTouchEvent turns a finger lift into
 * performClick, which copies the adapter's items as strings, shows them in a filterable list, and
 * on a pick calls setSelection with the item's place in the full list. The dialog is rebuilt on
 * each opening and kept in searchDialog so a second tap while it shows does nothing and the item
 * click can dismiss it.
 */
package com.veldenex.islamicishtehar.searchablespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.veldenex.islamicishtehar.R;

import java.util.ArrayList;

/*
 * A Spinner whose click opens a dialog listing its adapter's items with a search box.
 * Picking an item selects it in the spinner (its position in the spinner's own adapter),
 * so OnItemSelectedListener fires as for a plain Spinner.
 * */
public class SearchableSpinner extends AppCompatSpinner {

    private AlertDialog searchDialog;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // a tap opens the search dialog instead of the drop-down
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift on an enabled spinner opens the dialog; returning true for every
        // event keeps the base spinner from opening its own drop-down.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled())
            performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        // An empty adapter leaves nothing to pick, so nothing opens; an open dialog is never
        // stacked with a second one.
        if (adapter == null || adapter.getCount() == 0 || (searchDialog != null && searchDialog.isShowing()))
            return true;

        final ArrayList<String> items = new ArrayList<>();
        // Labels come from each item's toString (String.valueOf gives "null" for a null item), so
        // the list shows what the items print as.
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(String.valueOf(adapter.getItem(i)));

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_searchable_spinner, null);
        EditText et_search = view.findViewById(R.id.et_search);
        ListView lv_items = view.findViewById(R.id.lv_items);
        final SearchableAdapter searchableAdapter = new SearchableAdapter(getContext(), android.R.layout.simple_list_item_1, items);
        lv_items.setAdapter(searchableAdapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke reruns the filter with the whole current text, not just the
                // changed characters.
                searchableAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // If two items print the same, indexOf returns the first, so picking either selects the
        // first one.
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // position is within the filtered list: select the item's place in the full list
                setSelection(items.indexOf(searchableAdapter.getItem(position)));
                searchDialog.dismiss();
            }
        });

        searchDialog = new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.titleSearchableSpinner))
                .setView(view)
                .setNegativeButton(getContext().getString(R.string.btnSearchableClose), null)
                .create();
        searchDialog.show();
        return true;
    }
}
