/*
 * Wraps an inflated layout that holds a TextInputLayout around an EditText, and passes hint, text,
 * length, line and input-type calls on to those two children. init inflates and adds the layout,
 * finds both children, and applies a limit of 1000 characters and 5 lines. getFocusOnEditText
 * moves focus to the field and then opens the keyboard after a 300 ms delay.
 */
package com.vellenex.juegosparabeber.CustomViews;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vellenex.juegosparabeber.AppUtils;
import com.vellenex.juegosparabeber.R;

public class EditTextPro extends LinearLayout {

    private EditText editText;
    private TextInputLayout inputLayout;

    public EditTextPro(Context context) {
        super(context);
        init(context);
    }

    public EditTextPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the inflated view gets no layout params from its XML root, so they are
        // set explicitly just below.
        View view = inflater.inflate(R.layout.edittext_pro, null, true);

        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(view);

        inputLayout = (TextInputLayout) view.findViewById(R.id.TiLayout);
        editText = (EditText) view.findViewById(R.id.et);

        // The defaults come from field initializers, which run before the constructor body calls
        // init, so 1000 and 5 are already set here even though the fields are declared further
        // down.
        setMaxCharacters(maxCharactersDefault);
        editText.setMaxLines(maxLinesDefault);
    }

    public void setHint(String hint) {
        inputLayout.setHint(hint);
    }

    private final int maxLinesDefault = 5;
    private final int maxCharactersDefault = 1000;

    public void setMaxCharacters(int chars) {
        // setFilters replaces every filter on the field, so a filter set earlier, such as one from
        // XML, is dropped.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(chars);
        editText.setFilters(FilterArray);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setMaxLines(int maxLines) {
        editText.setMaxLines(maxLines);
    }

    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void getFocusOnEditText() {
        editText.requestFocus();
        // The keyboard request is posted through the EditText's message queue and runs 300 ms
        // after focus is requested.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(getContext(), editText);
            }
        }, 300);
    }
}
