/*
 * OK button of the title dialog: text starting with a space is rejected with a toast and clears
 * the adapter's selection, and any other non-empty text becomes the adapter's filterText. Empty
 * input leaves the adapter unchanged.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import nz.co.mitetia.timetracker.R;

class TitleInputListener implements DialogInterface.OnClickListener {
    final LocaleConfigActivity activity;
    final EditText textField;

    TitleInputListener(LocaleConfigActivity activity, EditText textField) {
        this.activity = activity;
        this.textField = textField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String filterText = textField.getText().toString();

        // substring(0, 1) runs only on non-empty text, so a first character exists.
        if (!TextUtils.isEmpty(filterText) && filterText.substring(0, 1).equals(" ")) {
            Toast.makeText(activity, R.string.error_invalid_title, Toast.LENGTH_SHORT).show();
            ((CategorySelectionAdapter) activity.adapter).setSelectedIndex(Integer.MIN_VALUE);

        } else if (!TextUtils.isEmpty(filterText)) {
            ((CategorySelectionAdapter) activity.adapter).setFilterText(filterText);
        }
    }
}
