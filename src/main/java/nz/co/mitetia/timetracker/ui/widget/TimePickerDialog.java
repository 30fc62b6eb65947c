/*
 * Runs a number-pad dialog that collects up to six digits plus an AM/PM choice and reports them as
 * a 24-hour hour, minute and second. Each key press lands in the View click handler, which edits
 * the shared digits array or the AM/PM label and then redraws through updateDisplay. updateDisplay
 * in turn re-derives which keys are enabled. The OK handler converts the stored digits and reports
 * them to the OnTimeSetListener. The button and display code needs the dialog's own buttons to
 * exist, so the first redraw happens in show(), not in the constructor.
 */
package nz.co.mitetia.timetracker.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import nz.co.mitetia.timetracker.R;

/**
 * Displays a dialog for entering a time.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        View.OnClickListener {

    /**
     * Callback used to indicate the user is done filling in the time.
     */
    public interface OnTimeSetListener {

        /**
         * On time set.
         * @param hour   the hour of the day, 0 to 23
         * @param minute the minute
         * @param second the second
         */
        void onTimeSet(int hour, int minute, int second);
    }

    /**
     * Filled so that a button's list index equals the digit on its label, which lets
     * updateButtonStates disable digits by index.
     */
    private final List<Button> digitButtons = new ArrayList<>();
    /**
     * May be null, in which case OK just closes the dialog without reporting.
     */
    private final OnTimeSetListener listener;
    private final ImageButton backspaceButton;
    private final Button amButton;
    private final Button pmButton;
    private final TextView enteredTime;
    private final TextView enteredTimeAm;

    /**
     * Six slots, -1 meaning empty. New digits enter at the right end and push older ones left, so
     * a full entry reads HH MM SS across indexes 0–5.
     */
    private int[] digits;

    /**
     * Instantiates a new time picker dialog.
     * @param context  the context
     * @param listener the listener
     */
    public TimePickerDialog(final Context context, final OnTimeSetListener listener) {
        super(context);

        this.listener = listener;

        Context c = getContext();
        LayoutInflater inflater = LayoutInflater.from(c);

        View view = inflater.inflate(R.layout.time_picker_dialog, null);
        setView(view);

        ViewGroup numpad = view.findViewById(R.id.content_container);

        // The fourth row holds AM, 0 and PM, in that order. Adding the 0 button first gives it
        // list index 0.
        ViewGroup bottomRow = (ViewGroup) numpad.getChildAt(3);
        digitButtons.add((Button) bottomRow.getChildAt(1));

        amButton = (Button) bottomRow.getChildAt(0);
        amButton.setText(R.string.am);

        pmButton = (Button) bottomRow.getChildAt(2);
        pmButton.setText(R.string.pm);

        // The first three rows supply the buttons for 1–9, left to right, at list indexes 1–9.
        for (int i = 0; i < 3; i++) {
            ViewGroup vg = (ViewGroup) numpad.getChildAt(i);
            for (int j = 0; j < 3; j++) {
                Button b = (Button) vg.getChildAt(j);
                digitButtons.add(b);
            }
        }

        for (Button b : digitButtons) {
            b.setText(String.valueOf(digitButtons.indexOf(b)));
        }

        // Attaches this dialog to every Button and ImageButton in the layout, including the AM/PM
        // and backspace keys.
        setClickListeners((ViewGroup) view);

        backspaceButton = view.findViewById(R.id.btn_backspace);

        enteredTime = view.findViewById(R.id.entered_time);
        enteredTimeAm = view.findViewById(R.id.entered_time_am);

        setButton(AlertDialog.BUTTON_POSITIVE, c.getString(R.string.ok), this);
        setButton(AlertDialog.BUTTON_NEGATIVE, c.getString(R.string.cancel), this);

        digits = new int[]{-1, -1, -1, -1, -1, -1};
    }

    /**
     * Clears AM/PM if set, otherwise deletes last entered digit, shifting everything to the right.
     */
    private void deleteDigit() {
        if (hasAmPm()) {
            // The two-dash placeholder is the same string hasAmPm compares against to mean no
            // AM/PM is chosen.
            enteredTimeAm.setText("––");
        } else {
            // Shifts every digit one place right and empties slot 0, the reverse of the left shift
            // in onClick. For example, [-1,-1,-1,1,2,3] becomes [-1,-1,-1,-1,1,2].
            for (int i = digits.length - 1; i > 0; i--) {
                digits[i] = digits[i - 1];
            }
            digits[0] = -1;
        }
    }

    /**
     * Enable/disable all digit keys on the number pad.
     * @param enabled if true, enables all digit keys, else disables them
     */
    private void setDigitButtonsEnabled(boolean enabled) {
        for (Button b : digitButtons) {
            b.setEnabled(enabled);
        }
    }

    /**
     * Returns true when the entered digits can be read with a two-digit hour of at most 12 and
     * valid tens digits after it. It also returns true when nothing is entered, and for a single
     * digit only when that digit is 1.
     */
    private boolean isTimeValid() {
        int lastEmptyIndex = ArrayUtils.lastIndexOf(digits, -1);
        int firstIndex = lastEmptyIndex + 1;
        if (firstIndex > digits.length - 1) {
            return true;
        }
        int secondIndex = firstIndex + 1;
        if (secondIndex > digits.length - 1) {
            //only one digit entered so far
            return digits[firstIndex] == 1;
        }
        int hour = Integer.parseInt(String.valueOf(digits[firstIndex]) +
                String.valueOf(digits[secondIndex]));
        if (hour <= 12) {
            if (lastEmptyIndex < 3) {
                // With three or more digits entered, this index is always the third digit entered,
                // the tens of minutes. For example, with 1,2,3 entered, lastEmptyIndex is 2, the
                // index is 5, and 3 passes.
                int minuteDigit = digits[digits.length - (3 - lastEmptyIndex)];
                if (minuteDigit > 5) {
                    return false;
                }
            }
            // With five digits entered, the newest digit is the tens of seconds.
            if (lastEmptyIndex == 0) {
                if (digits[digits.length - 1] > 5) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Updates on screen digits to represent current time.
     */
    private void updateDisplay() {
        int digitCount = digits.length;
        String[] display = new String[]{"–", "–", "–", "–", "–", "–"};
        for (int i = 0; i < digitCount; i++) {
            if (digits[i] != -1) {
                display[i] = String.valueOf(digits[i]);
            }
        }
        // When the entry reads with a two-digit hour, both hour slots are shown; otherwise only
        // the second slot is shown as a one-digit hour.
        String text = String.format("%1$s : %2$s%3$s : %4$s%5$s",
                isTimeValid() ? String.format("%1$s%2$s", display[0], display[1]) : display[1],
                display[2], display[3], display[4], display[5]);

        enteredTime.setText(text);

        updateButtonStates();
    }

    /**
     * Disables the digit buttons 6 to 9.
     */
    private void disableUnusedButtons() {
        for (int i = 6; i < digitButtons.size(); i++) {
            digitButtons.get(i).setEnabled(false);
        }
    }

    /**
     * Returns true if AM or PM has been chosen.
     */
    private boolean hasAmPm() {
        return !enteredTimeAm.getText().toString().equals("––");
    }

    /**
     * Enables/disables the various buttons depending on the state of the dialog.
     */
    private void updateButtonStates() {
        //if dialog is empty, disable the 0 digit and backspace, ignore rest of logic
        int firstDigitIndex = ArrayUtils.lastIndexOf(digits, -1);
        // The variable holds the last empty slot, not a digit index. An index of 5 therefore means
        // nothing has been typed.
        boolean dialogEmpty = firstDigitIndex == digits.length - 1;

        setDigitButtonsEnabled(true);
        backspaceButton.setEnabled(!dialogEmpty);
        amButton.setEnabled(false);
        pmButton.setEnabled(false);

        Button posButton = getButton(AlertDialog.BUTTON_POSITIVE);
        // OK only becomes usable once AM or PM is chosen. AM/PM is only enabled when five or six
        // digits are entered, so a partial time cannot be confirmed.
        posButton.setEnabled(hasAmPm());

        if (dialogEmpty) {
            // Blocks a leading zero.
            digitButtons.get(0).setEnabled(false);
            return;
        } else if (firstDigitIndex == digits.length - 2) {
            // With one digit typed, the next digit is the second digit of the hour or a tens of
            // minutes, so 6–9 cannot follow.
            disableUnusedButtons();
            return;
        }

        // Covers five digits entered (0) and six digits entered (-1).
        if (firstDigitIndex < 1) {
            if (firstDigitIndex == 0 && isTimeValid()) {
                // With five digits and a two-digit hour, slot 4 holds the tens of seconds. Above
                // 5, AM/PM stays disabled.
                if (digits[digits.length - 2] > 5) {
                    return;
                }
            }
            amButton.setEnabled(true);
            pmButton.setEnabled(true);
            // A full six digits, or five read as H:MM:SS, complete the time, so no further digit
            // fits.
            if (firstDigitIndex == -1 || (firstDigitIndex == 0 && !isTimeValid())) {
                //no further digit fits, leave only AM/PM enabled
                setDigitButtonsEnabled(false);
            }
            return;

        } else if (firstDigitIndex == 2) {
            // Three digits that do not form a two-digit hour read as H:MM, so the next digit is
            // the tens of seconds.
            if (!isTimeValid()) {
                disableUnusedButtons();
                return;
            }
        } else if (firstDigitIndex == 1) {
            if (!isTimeValid()) {
                return;
            }
            // Four digits read as HH:MM. A minute units digit above 5 would become an invalid tens
            // of seconds once a fifth digit shifts it left.
            if (digits[digits.length - 1] > 5) {
                disableUnusedButtons();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                if (listener != null && hasAmPm()) {
                    // With five digits entered, slot 0 is empty and the hour is the single digit
                    // in slot 1. For example, 9,3,0,1,5 gives 9:30:15.
                    int hh = digits[0] == -1 ? digits[1] : Integer.parseInt("" +
                            digits[0] + digits[1]);
                    // Maps 12 AM to 0 and, after the PM offset, 12 PM to 12. For example, 7 PM
                    // gives 19.
                    if (hh == 12) {
                        hh = 0;
                    }

                    // The choice is read back from the label text, so it depends on the label
                    // holding exactly the pm string resource.
                    boolean isPm = enteredTimeAm.getText().toString()
                            .equals(getContext().getResources().getString(R.string.pm));
                    if (isPm) {
                        hh += 12;
                    }

                    int mm = Integer.parseInt("" + digits[2] + digits[3]);
                    int ss = Integer.parseInt("" + digits[4] + digits[5]);
                    listener.onTimeSet(hh, mm, ss);
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if (view == amButton) {
            enteredTimeAm.setText(R.string.am);
        } else if (view == pmButton) {
            enteredTimeAm.setText(R.string.pm);
        } else if (view.getId() != R.id.btn_backspace) {
            int digitCount = digits.length;
            // Digit labels were set to their own value in the constructor, so parsing the label
            // yields the digit pressed.
            int selectedNumber = Integer.valueOf(((Button) view).getText().toString());
            //zeroIndex is the index of the last empty slot
            int zeroIndex = ArrayUtils.lastIndexOf(digits, -1);
            // When all six slots are full there is no empty slot, and the press is ignored.
            if (zeroIndex != -1) {
                if (zeroIndex == digitCount - 1) {
                    digits[zeroIndex] = selectedNumber;
                } else {
                    // Slides the digits right of the last empty slot one place left, overwriting
                    // that slot, then puts the new digit last. For example, [-1,-1,-1,-1,1,2] plus
                    // 3 gives [-1,-1,-1,1,2,3].
                    for (int i = zeroIndex; i < digitCount - 1; i++) {
                        digits[i] = digits[i + 1];
                    }
                    digits[digitCount - 1] = selectedNumber;
                }
            }
        } else {
            deleteDigit();
        }
        updateDisplay();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show() {
        super.show();
        // Runs after super.show() because updateButtonStates calls getButton, which AlertDialog
        // only fills once the dialog has been created.
        updateDisplay();
    }

    /**
     * Iterates through a viewgroup and sets the click listener on all buttons.
     * @param parent the ViewGroup to iterate through to find buttons
     */
    public void setClickListeners(final ViewGroup parent) {
        // Recurses into nested groups so buttons at any depth get the listener; the reverse order
        // has no effect on the result.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View v = parent.getChildAt(i);
            if (v instanceof ViewGroup) {
                setClickListeners((ViewGroup) v);
            } else {
                if (v != null && (v instanceof Button || v instanceof ImageButton)) {
                    v.setOnClickListener(this);
                }
            }
        }
    }
}
