/*
 * Builds the create-or-edit game dialog, with a title field limited to 40 characters and a
 * description field limited to 100. The constructor is private, so callers go through showDialog
 * or showEditDialog. Those methods create the dialog, prefill it when editing, and replace the OK
 * button's click handling once the dialog is shown. Valid input dismisses the dialog and passes
 * both trimmed texts to CreateResultListener.onSubmit. Input with a blank field calls onError and
 * leaves the dialog open. Exceptions while building, or while handling a click, show an "Error"
 * toast.
 */
package com.vellenex.juegosparabeber.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellenex.juegosparabeber.CustomViews.EditTextPro;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.CustomGame;

public class CreateCategoryDialog extends AlertDialog.Builder {
    private final int titleMaxChars = 40;
    private final int descriptionMaxChars = 100;

    private EditTextPro titleField;
    private EditTextPro descriptionField;

    private AppCompatButton okButton;

    private Toast emptyToast;

    private CreateCategoryDialog(@NonNull Context context) {
        super(context);


        emptyToast = Toast.makeText(context, R.string.Something_is_empty, Toast.LENGTH_SHORT);
        LayoutInflater li = LayoutInflater.from(context);
        LinearLayout root = (LinearLayout) li.inflate(R.layout.dialog_categorias_series_add, null);

        titleField = (EditTextPro) root.findViewById(R.id.etp_title);
        descriptionField = (EditTextPro) root.findViewById(R.id.etp_description);
        okButton = (AppCompatButton) root.findViewById(R.id.bt_ok);

        titleField.setMaxCharacters(titleMaxChars);
        descriptionField.setMaxCharacters(descriptionMaxChars);

        titleField.setHint(context.getResources().getString(R.string.title));
        descriptionField.setHint(context.getResources().getString(R.string.description));

        setTitle(R.string.Create_your_game_);
        // No listener is given here because a builder-set button always dismisses the dialog. The
        // real handler is installed in onShow.
        setPositiveButton(android.R.string.ok, null);
        setView(root);
    }

    public static void showDialog(Context context, CreateResultListener crl) {
        // A null game means create mode, so the fields start empty.
        showEditDialog(context, null, crl);
    }

    public static void showEditDialog(Context context, final CustomGame gameForEdit, final CreateResultListener crl) {
        try {
            final CreateCategoryDialog builder = new CreateCategoryDialog(context);

            final AlertDialog dialog = builder.create();

            // The fields are filled after create(). This works because the dialog shows the same
            // field views the builder holds.
            if(gameForEdit!=null){
                builder.setTitleText(gameForEdit.getGameTitle());
                // The summary is converted with toString(), so it need not be a String.
                builder.setDescriptionText(gameForEdit.getGameSummary().toString());
            }

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface di) {
                    // Setting the button's own OnClickListener after show replaces AlertDialog's
                    // auto-dismiss. That lets invalid input keep the dialog open.
                    Button b = ((AlertDialog) di).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (builder.isValid()) {
                                    di.dismiss();
                                    // The dialog is dismissed before the callback, so the listener
                                    // runs with the dialog already closing.
                                    crl.onSubmit(builder.getTitleText(), builder.getDescriptionText());
                                } else {
                                    crl.onError(R.string.Something_is_empty);
                                }
                            } catch (Exception e) {
                                Toast.makeText(view.getContext(), "Error", Toast.LENGTH_SHORT).show();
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

    /**
     * Both fields must be non-empty after trimming. A title of only spaces counts as empty.
     */
    private boolean isValid(){
        return getTitleText().length() > 0 && getDescriptionText().length() > 0;
    }

    private String getTitleText(){
        return this.titleField.getText().trim();
    }

    private String getDescriptionText(){
        return this.descriptionField.getText().trim();
    }

    private void setTitleText(String newTxt){
        this.titleField.setText(newTxt);
    }

    private void setDescriptionText(String newTxt){
        this.descriptionField.setText(newTxt);
    }

    /**
     * Funciones callback de respuesta del dialog
     */
    public interface CreateResultListener {
        /**
         * Receives the title and description already trimmed.
         */
        void onSubmit(String title, String description);

        /**
         * Receives a string resource id. The dialog only ever passes Something_is_empty.
         */
        void onError(int errorResourceId);
    }
}
