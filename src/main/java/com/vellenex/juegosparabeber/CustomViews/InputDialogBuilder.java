/*
 * Sets up an AlertDialog builder whose content is a single plain-text field with side and top
 * margins. The inherited builder methods still add the title and buttons. The typed text is read
 * back through getText.
 */
package com.vellenex.juegosparabeber.CustomViews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellenex.juegosparabeber.R;

public class InputDialogBuilder extends AlertDialog.Builder {

    private EditTextPro input;

    public InputDialogBuilder(@NonNull Context context) {
        super(context);

        // layout desde donde se setea todo
        FrameLayout container = new FrameLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the container spans the dialog's width
        // and is as tall as the field.
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        // edit text
        input = new EditTextPro(context);
        input.setHint(context.getResources().getString(R.string.Add_your_test_here));
        input.getFocusOnEditText();
        container.addView(input);

        // añadir margenes
        int margenStandard = context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        // The margins are set after addView because the container gives the field FrameLayout
        // params there, and this cast relies on them. No bottom margin is set.
        FrameLayout.LayoutParams inputLayout = (FrameLayout.LayoutParams)input.getLayoutParams();
        inputLayout.leftMargin = margenStandard;
        inputLayout.rightMargin = margenStandard;
        inputLayout.topMargin = margenStandard;
        input.setLayoutParams(inputLayout);

        // entrada de texto
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        setView(container);
    }

    public void setHint(String hint){
        input.setHint(hint);
    }

    public void setMaxCharacters(int maxCharacters){
        input.setMaxCharacters(maxCharacters);
    }

    public String getText(){
        return input.getText();
    }

    public void setText(String text){
        input.setText(text);
    }
}
