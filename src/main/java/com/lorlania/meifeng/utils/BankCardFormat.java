package com.lorlania.meifeng.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class BankCardFormat {

    /**
     * While the user types, the number is shown with a space after every four digits.
     */
    public static void bankCardNumAddSpace(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String digits = s.toString().replace(" ", "");
                StringBuilder spaced = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        spaced.append(' ');
                    }
                    spaced.append(digits.charAt(i));
                }
                // Setting the text calls this again, which then finds nothing to change.
                if (!spaced.toString().equals(s.toString())) {
                    editText.setText(spaced);
                    editText.setSelection(spaced.length());
                }
            }
        });
    }
}
