/*
 * Shows, at construction, a form for creating or editing a roulette test with title, description,
 * color and type fields. When a test is passed in, its values fill the form and that same object
 * is updated on save; otherwise a new test is built. The save and examples buttons get their
 * handlers only after the dialog is shown, so they can keep it open: save rejects a blank title,
 * and examples cycles through a shuffled list of templates. Color choice goes through a
 * ColorPickerDialog that reports back via onColorPicked, and the result goes to the
 * TestActionListener set with setListener.
 */
package com.vellenex.juegosparabeber.roulette;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.vellenex.juegosparabeber.AppUtils;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.data.RouletteTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class TestEditDialog extends AlertDialog.Builder implements
	ColorPickerDialog.OnColorPickedListener {

EditText titleField;
EditText descriptionField;
LinearLayout typeContainer;
Spinner typeSpinner;
ColorPickerCircle colorCircle;
ColorPickerDialog colorPickerDialog;
Context context;
ColorPickerDialog.OnColorPickedListener colorListener;
Resources resources;
TestActionListener testActionListener;
ArrayList<ItemTemplate> examples;
/**
 * Index of the next example to show; it wraps to 0 after the last one.
 */
int exampleIndex = 0;
RouletteTest test;

public TestEditDialog(final Context context, RouletteTest test, int position) {
	super(context);

	this.context = context;
	// This dialog receives the picked color itself, through onColorPicked.
	this.colorListener = this;
	this.test = test;
	this.resources = this.context.getResources();
	//Carga ejemplos de textos desordenados.
	loadExamples();
	this.setInverseBackgroundForced(true);

	// create the layout we want to put inside the AlertDialog
	LayoutInflater inflater = LayoutInflater.from(context);
	View v = inflater.inflate(R.layout.alertdialog_roulette_new_test, null);

	// set the view we created to be the view AlertDialog will use
	setView(v);

	// get the title EditText and the task description EditText
	// give the title focus and show the keyboard
	titleField = (EditText) v.findViewById(R.id.et_titulo);
	descriptionField = (EditText) v.findViewById(R.id.et_descripcion);
	typeContainer = (LinearLayout) v.findViewById(R.id.ll_spinner);
	typeSpinner = (Spinner) v.findViewById(R.id.spinner);
	//Spinner data from resources
	ArrayList<String> spinnerArray =  new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.roulette_spinner_testtypes)));
	ArrayAdapter<String> firstSpinnerAdapter = new ArrayAdapter<String>(context,
            android.R.layout.simple_spinner_item,spinnerArray);
	//Adapt data
	typeSpinner.setAdapter(firstSpinnerAdapter);
	firstSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	// Preselects the given type position when it is non-negative; an existing test overrides this
	// below.
	if(position >= 0 && typeSpinner != null) typeSpinner.setSelection(position);
	colorCircle = (ColorPickerCircle) v.findViewById(R.id.cpc);
	// Red is the starting color for a new test; an existing test's color replaces it below.
	colorCircle.setColor(Color.RED);

	setTitle(this.test == null ? resources.getString(R.string.create_test) :
					 resources.getString(R.string.edit_test));
	titleField.setFocusable(true);
	titleField.setFocusableInTouchMode(true);
	
	// focusing to editText
	AppUtils.showKeyboard(context, titleField);
	
	if (this.test != null) {
		titleField.setText(this.test.getTitle());
		descriptionField.setText(this.test.getExplanation());
		colorCircle.setColor(this.test.getColor());
		// Types outside the spinner's range fall back to the first entry, e.g. type 5 with three
		// entries selects 0.
		typeSpinner.setSelection(this.test.getType() < spinnerArray.size()? this.test.getType(): 0);
		// Tests with a negative id have the type spinner hidden.
		if(this.test.getId() < 0) typeContainer.setVisibility(View.GONE);
	}
	
	colorCircle.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View ctv) {
			// The picker dialog shows itself when built, so no further call is needed here.
			colorPickerDialog = new ColorPickerDialog(context, colorListener);
		}
	});

	// The save and examples listeners are set once the dialog is shown.
	this.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AppUtils.hideKeyboardOnStart(context);
		}
	});
	// Null listeners here only create the buttons; their real handlers are attached after show(),
	// because the default handling would close the dialog on any click.
	this.setPositiveButton(R.string.save, null);
	this.setNegativeButton(resources.getString(R.string.examples),
			null);
	
	// get the dialog window
	final AlertDialog dialog = create();
	// Asks for the keyboard to be visible as the dialog window opens.
	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	
	dialog.show();

	// now that the dialog is shown, override the buttons' onclick so they
	// don't dismiss it automatically
	Button examplesButon= dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
	examplesButon.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Rellenar con un ejemplo
			fillExample();
		}
	});
	
	Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	saveButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A title of only spaces counts as empty: the toast is shown and the dialog stays
			// open.
			if (getTitle().trim().length() > 0) {
				// The listener is read at click time, so setListener can be called after the
				// constructor has already shown the dialog.
				if (testActionListener != null) {
					if (TestEditDialog.this.test == null) {
						TestEditDialog.this.test = new RouletteTest(-1,
								getTitle(), getDescription(),
								getColor(), 1, 1, typeSpinner.getSelectedItemPosition());
					} else {
						TestEditDialog.this.test.setColor(getColor());
						TestEditDialog.this.test.setTitle(getTitle());
						TestEditDialog.this.test.setExplanation(getDescription());
						TestEditDialog.this.test.setType(typeSpinner.getSelectedItemPosition());
						
					}
					// editTest receives both new and changed tests.
					testActionListener.editTest(TestEditDialog.this.test);
				}
				AppUtils.hideKeyboardOnStart(context);
				dialog.dismiss();
			}else{
				Toast.makeText(context, resources.getString(R.string.insert_a_title_), Toast.LENGTH_SHORT).show();
			}
		}
	});
	
}

public String getTitle() {
	return titleField.getText().toString();
}

public String getDescription() {
	return descriptionField.getText().toString();
}

public int getColor() {
	return colorCircle.getColor();
}

/**
 * The grid position is not needed here; only the color is applied to the swatch.
 */
@Override
public void onColorPicked(int color, int position) {
	colorCircle.setColor(color);
}

/**
 * Flattens every category into one list and shuffles it, so each dialog gets its own example
 * order.
 */
private void loadExamples(){
	ArrayList<ArrayList<ItemTemplate>> allExamples = ItemTemplate.loadAll(context);
	examples = new ArrayList<ItemTemplate>();
	for (int i = 0; i < allExamples.size(); i++){
		ArrayList<ItemTemplate> category = allExamples.get(i);
		for (int j = 0; j < category.size(); j++){
			examples.add(category.get(j));
		}
	}
	//Desordenar los ejemplos
	Collections.shuffle(examples);
}

private void fillExample(){
	//Si hay ejemplos
	if(exampleIndex < examples.size()){
		titleField.setText(examples.get(exampleIndex).title);
		descriptionField.setText(examples.get(exampleIndex).description);
		exampleIndex++;
	}else{
		//reset index si ha terminado de recorrer
		exampleIndex = 0;
		// After the last example the index goes back to 0 and the first example is shown again.
		fillExample();
	}
}

public void setListener(TestActionListener listener) {
	this.testActionListener = listener;
}

/**
 * Callbacks invoked by the sector options dialog and the save button; removeTest comes from a
 * confirmed delete, showAdvice from the meaning option.
 */
public interface TestActionListener {
	public void removeTest(RouletteTest test);
	public void editTest(RouletteTest test);
	public void showAdvice(RouletteTest test);
}


}
