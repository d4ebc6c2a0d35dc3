/*
 * Shows a dialog that cycles through the rules string array in an order shuffled once per dialog.
 * The first rule appears as the initial message. Generate replaces the message with the next rule,
 * wrapping around at the end, and exit closes the dialog. Generate's handler is attached after
 * show so pressing it does not dismiss the dialog.
 */
package com.vellenex.juegosparabeber.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.vellenex.juegosparabeber.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class RuleGeneratorDialog extends AlertDialog.Builder {

    private ArrayList<String> rules;
    /**
     * Index of the rule on screen. It starts at 0 to match the message set in the constructor.
     */
    private int index = 0;

    public static void showDialog(Context context) {
        try {
            final RuleGeneratorDialog builder = new RuleGeneratorDialog(context);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface di) {
                    Button b = ((AlertDialog) di).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                ((AlertDialog) di).setMessage(builder.nextRule());
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            });
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    private RuleGeneratorDialog(Context context) {
        super(context);

        // Copied into an ArrayList so the dialog owns its own shuffled order.
        rules = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.rules)));
        Collections.shuffle(rules);

        setTitle(R.string.Rule_generator);

        // With an empty array no message is set. nextRule would then throw
        // IndexOutOfBoundsException, which the click handler's catch absorbs.
        if(rules!=null && rules.size()>0){
            setMessage(rules.get(0));
        }

        setNegativeButton(R.string.exit, null);
        setPositiveButton(R.string.Generate, null);
    }

    /**
     * Advances and wraps. With three rules the index goes 0, 1, 2, 0, and so on.
     */
    private String nextRule() {
        index++;
        index = index < rules.size() ? index : 0;
        return rules.get(index);
    }
}
