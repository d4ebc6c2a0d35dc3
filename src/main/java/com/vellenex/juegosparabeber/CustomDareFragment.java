/*
 * Shows the user's custom dares from GameDao in a list and lets the user manage them through
 * dialogs. In editable mode a tap offers delete or edit, and showAddDialog inserts a new phrase;
 * otherwise a tap offers to make the dare available again. Every database change is followed by
 * reloadCursor, which requeries and swaps the new cursor into DareCursorAdapter. The add and edit
 * dialogs share one layout and the phraseEdit, typeSpinner and spicyCheck fields, with
 * onItemSelected tracking the chosen type in selectedType. The host activity must implement
 * FragmentListener.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.classes.GameException;
import com.vellenex.juegosparabeber.listeners.FragmentListener;
import com.vellenex.juegosparabeber.data.GameDao;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

import de.hdodenhof.circleimageview.CircleImageView;

public class CustomDareFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Argument keys written by newInstance and read in onCreateView.
	 */
	private static String ARG_FLAG = "boton";
    private static String ARG_CUSTOM = "custom";
	ListView list;
    Dialog dialog;
    EditText phraseEdit;
    Spinner typeSpinner;
    CheckBox spicyCheck;
    Button confirmButton;
    LinearLayout eroticLayout;
	boolean editable;
	GameDao db;
	Cursor cursor;
	DareCursorAdapter adapter;
    /**
     * Set only by onItemSelected; the add and edit dialogs store this value as the dare type.
     */
    int selectedType;
    Context context;
	private FragmentListener listener;
    int mode;

	public CustomDareFragment(){
		//Constructor vacío
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.listaretoscustom,container,false);
		context=getActivity();
		
		db=new GameDao(context);
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance; the defaults apply only when a key is absent.
        mode=getArguments().getInt(ARG_CUSTOM,1);
		editable=getArguments().getBoolean(ARG_FLAG,true);
		// The two queries differ only in the third filter, -1 when editable and 0 otherwise, and
		// reloadCursor repeats this choice so that a reload shows the same set.
		if(editable){cursor=db.queryFiltered(-1,-1,-1,mode,0);}
		else{cursor=db.queryFiltered(-1,-1,0,mode,0);}
		list=(ListView)root.findViewById(R.id.retosListView);
		adapter=new DareCursorAdapter(context, cursor);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, final long id) {

				 if(editable){
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);						    
						alertDialog.setMessage(R.string.customretos_editdare_msg)
						.setTitle(R.string.customretos_editdare)
						.setIcon(R.drawable.ic_action_warning)
						.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// The row id supplied by the adapter is the database id passed to
								// deletePhrase, and the reload that follows makes the removed row
								// disappear from the list.
								db.deletePhrase(id);
								reloadCursor();
                                Toast.makeText(context,R.string.borrada, Toast.LENGTH_SHORT).show();
							}
                        }).setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
                                editDare(position, id);
							}

						});
                        alertDialog.show();
					} else{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);						    
						alertDialog.setTitle(R.string.dialog_recuperar_descartada_titulo);
						alertDialog.setMessage(R.string.dialog_recuperar_descartada_msg);
						alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                                // Sets the availability value of this row to 1, then the
	                                // reload refreshes the list from the database.
	                                db.updateAvailable((int)id,1);
	                                reloadCursor();
	                                dialog.dismiss();
	                        }
	                	});
	                	alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	dialog.dismiss();
	                        }
	                	});
	                	alertDialog.show();
					}
            }
        });

        return root;
    }


	public static CustomDareFragment newInstance(boolean editable, int mode){
		CustomDareFragment fragment = new CustomDareFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FLAG,editable);
        args.putInt(ARG_CUSTOM, mode);
        fragment.setArguments(args);
        return fragment;
		
	}
	

	public void reloadCursor(){
		if(editable){cursor=db.queryFiltered(-1,-1,-1,mode,0);}
		else{cursor=db.queryFiltered(-1,-1,0,mode,0);}
		// changeCursor closes the previous cursor, so the cursor field must point at the new one;
		// editDare reads rows from this field by position.
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
	}
	
	public void editDare( int position, final long id){
		// position is the list position of the tapped row, and it matches the cursor row because
		// the adapter is bound to this same cursor.
		cursor.moveToPosition(position);
		String text=cursor.getString(cursor.getColumnIndex("Frase"));
		int type=cursor.getInt(cursor.getColumnIndex("Tipo"));
		int spicy=cursor.getInt(cursor.getColumnIndex("Erotica"));
		dialog=AppUtils.createTransparentDialog(context, R.layout.alertdialog_customretos_anadir);
        phraseEdit=(EditText)dialog.findViewById(R.id.et1_yonuncacustom_anadir);
        phraseEdit.setText(text);
        typeSpinner=(Spinner)dialog.findViewById(R.id.customretos_spinner);
        typeSpinner.setOnItemSelectedListener(this);
        spicyCheck=(CheckBox)dialog.findViewById(R.id.customretos_frasepicante);
        confirmButton=(Button)dialog.findViewById(R.id.bt1_customretos_anadir);
        eroticLayout=(LinearLayout)dialog.findViewById(R.id.ll_customretos_erotica);
        if(spicy==1){
        	spicyCheck.setChecked(true);
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        	context, R.array.spinner_customretos, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        // The stored type is used directly as a spinner index into spinner_customretos.
        // selectedType is set only through onItemSelected when the spinner reports this selection,
        // and that also sets the state of the spicy checkbox.
        typeSpinner.setSelection(type);
        	
        confirmButton.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		int spicy=spicyCheck.isChecked()?1:0;
        		String text=AppUtils.escapeQuotes(phraseEdit.getText().toString());
				// The text is escaped but not trimmed, and an empty phrase is rejected on edit,
				// as on add.
				if(phraseEdit.getText().toString().trim().equals("")){
                    Toast.makeText(context,R.string.frase_vacia, Toast.LENGTH_SHORT).show();
                    return;
                }
				// Saves selectedType rather than the original type, so the stored type is whatever
				// the spinner last reported.
				db.updatePhrase(id, text, selectedType, spicy);
                reloadCursor();
                dialog.dismiss();
                Toast.makeText(context,R.string.cambiada, Toast.LENGTH_SHORT).show();
            }

        });
        dialog.show();
	}

	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedType=position;
        // Types 5 and 6 hide the spicy option. Example: choosing 5 with the box ticked unticks it,
        // disables it and hides its layout; choosing 0 afterwards finds the layout invisible, so
        // it re-enables the box and shows it again. If the box was unticked when 5 was chosen, it
        // stays enabled while hidden.
        if(position==5 || position==6){
        	if(spicyCheck.isChecked()){
        		spicyCheck.setChecked(false);
        		spicyCheck.setEnabled(false);
        	}
            eroticLayout.setVisibility(View.INVISIBLE);
        }
        else if(eroticLayout.getVisibility()==View.INVISIBLE){
        	spicyCheck.setEnabled(true);
            eroticLayout.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	public boolean isEditable(){
		return editable;
	}
	public void showAddDialog(){

		dialog=AppUtils.createTransparentDialog(context, R.layout.alertdialog_customretos_anadir);
		// Asks for the soft keyboard to be visible when the add dialog opens; getWindow can return
		// null, hence the check.
		if(dialog.getWindow()!=null)dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        phraseEdit=(EditText)dialog.findViewById(R.id.et1_yonuncacustom_anadir);
        typeSpinner=(Spinner)dialog.findViewById(R.id.customretos_spinner);
        typeSpinner.setOnItemSelectedListener(this);
        spicyCheck=(CheckBox)dialog.findViewById(R.id.customretos_frasepicante);
        confirmButton=(Button)dialog.findViewById(R.id.bt1_customretos_anadir);
        eroticLayout=(LinearLayout)dialog.findViewById(R.id.ll_customretos_erotica);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        	context, R.array.spinner_customretos, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        	
        confirmButton.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// Blank or whitespace-only input only shows a toast and keeps the dialog open.
        		if(phraseEdit.getText().toString().trim().equals(""))   {
                    Toast.makeText(context,R.string.frase_vacia, Toast.LENGTH_SHORT).show();
                }
        		else{
	        		int spicy=spicyCheck.isChecked()?1:0;
					// Leading and trailing spaces are removed before quotes are escaped.
					String text=AppUtils.escapeQuotes(phraseEdit.getText().toString().trim());
					// After the insert and reload, each successful add also calls
					// RewardPersistence.removePoints with 1.
					db.insertPhrase(text, selectedType, spicy);
                    reloadCursor();
                    dialog.dismiss();
                    Toast.makeText(context,R.string.anadida, Toast.LENGTH_SHORT).show();
                    //COMPRUEBA LOS TROFEOS
                    RewardPersistence.removePoints(getActivity(), 1);
                }
            }

        });
        dialog.show();
	}

    public ListView getList(){
		return list;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Notifies the host that this fragment is ready; listener is null after onDetach, hence
		// the check.
		if (listener != null) {
			listener.onFragmentSelected(this);
		}
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement FragmentListener, or attaching throws GameException.
		if (getActivity() instanceof FragmentListener) {
			listener = (FragmentListener) getActivity();
		} else {
			throw new GameException("No implementa OnFragmentLoadedListener");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the cursor currently held, which reloadCursor keeps in step with the adapter's
		// cursor.
		if (cursor != null) cursor.close();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}


	/**
	 * Binds each dare row: the phrase with a points suffix, plus a background color and an icon
	 * chosen from the Tipo and Erotica columns.
	 */
	private class DareCursorAdapter extends CursorAdapter {

		public DareCursorAdapter(Context context, Cursor c) {
	    super(context, c,0);
	  }
	
	  // The newView method is used to inflate a new view and return it,
	  // you don't bind any data to the view at this point.
	  @Override
	  public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    return LayoutInflater.from(parent.getContext()).inflate(R.layout.simplerow_image_text_icon_for_lv, parent, false);
	  }
	
	  @Override
	  public void bindView(View view, Context context, Cursor cursor) {
		    TextView tv = (TextView) view.findViewById(R.id.tv);
		    CircleImageView iv=(CircleImageView)view.findViewById(R.id.civ_avatar);
            FrameLayout fl=(FrameLayout)view.findViewById(R.id.fl_clickable);
            //cambiar color de fondo e icono según el tipo y la eroticidad

		    int type=cursor.getInt(cursor.getColumnIndex("Tipo"));
		    int spicy  =cursor.getInt(cursor.getColumnIndex("Erotica"));
		    int color=0;  //su valor se cambia en el switch, pero para evitar warning se pone un valor; 
		    int icon=0; //su valor se cambia en el switch, pero para evitar warning se pone un valor;
		    try {
		        // If getPointsSuffix throws, the row falls back to the bare phrase.
		        tv.setText(cursor.getString(cursor.getColumnIndex("Frase"))+ db.getPointsSuffix(mContext, type, false));
		    } catch (Exception e) {
		        tv.setText(cursor.getString(cursor.getColumnIndex("Frase")));
		    }
	
			// Types 0 to 3 pick a difficulty color and get their icon below from the spicy flag.
			// Type 4 uses the cooperative color with an icon that depends on the spicy flag, and
			// types 5 and 6 have fixed icons. Any other type leaves color and icon at 0.
			switch (type){
			case 0:{
				color=R.color.reto_facil;
			}break;
			case 1:{
				color= R.color.reto_normal;	
			}break;
			case 2:{
				color= R.color.reto_dificil;
			}break;
			case 3:{
				color= R.color.reto_hardcore;
			}break;
			case 4:{
				icon=(spicy==1)?R.drawable.customretos_coop1:R.drawable.customretos_coop0;
                color= R.color.reto_cooperativo_1;
			}break;
			case 5:{
				icon= R.drawable.customretos_all;
				color= R.color.reto_evento;
			}break;
			case 6:{
				icon= R.drawable.customretos_vs;
				color= R.color.reto_duelo;
			}break;
		}
		// Example: type 2 with Erotica 1 gets reto_dificil and customretos_xxx; with Erotica 0 it
		// gets customretos_uno.
		if(type>=0 && type <=3) icon=(spicy==1)?R.drawable.customretos_xxx:R.drawable.customretos_uno;
        view.setBackgroundColor(getResources().getColor(color));
        fl.setVisibility(View.VISIBLE);
        iv.setImageResource(icon);
        }
	
		@Override
		protected void onContentChanged() {
			// Notifies observers before letting the base class handle the content change.
			notifyDataSetChanged();
			super.onContentChanged();
		}	
	}
}
