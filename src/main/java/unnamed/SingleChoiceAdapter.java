/*
 * Shows the given strings in the platform's single-choice row layout and checks only the row whose
 * position equals the stored pick.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/** A list of names with one radio row picked; the pick is kept here, -1 while none is. */
public class SingleChoiceAdapter extends ArrayAdapter<String> {
    private int selectedPosition = -1;

    public SingleChoiceAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row so the old pick's row is unchecked and the new one checked.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        // Set on every bind, because a recycled row would otherwise keep its last check; the cast
        // holds because that layout's root is a CheckedTextView.
        view.setChecked(position == selectedPosition);
        return view;
    }
}
