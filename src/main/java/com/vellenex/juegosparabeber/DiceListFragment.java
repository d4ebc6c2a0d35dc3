/*
 * Lists the dice rolls of one game table with the phrase assigned to each roll, and lets the user
 * edit that phrase. The type and table come from the arguments set by newInstance and select the
 * rows through GameDao.queryTable. DiceCursorAdapter draws each roll as die faces or as a sum box.
 * Tapping a row opens a dialog with the same images and the current phrase; saving writes the text
 * back, then refresh requeries and swaps the adapter's cursor.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenex.juegosparabeber.data.GameDao;

public class DiceListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Index 0 is a placeholder so that a die value n from 1 to 6 indexes its own image directly.
     */
    private static final Integer[] DICE_IMAGES = {0,R.drawable.dice_1,R.drawable.dice_2,R.drawable.dice_3,R.drawable.dice_4,R.drawable.dice_5,R.drawable.dice_6};
    /**
     * Indexes 0 and 1 are placeholders so that a sum from 2 to 12 indexes its box image directly;
     * for example, suma 7 picks numeric07box.
     */
    private static final Integer[] BOX_IMAGES = {0,0,R.drawable.numeric02box,R.drawable.numeric03box,R.drawable.numeric04box,R.drawable.numeric05box,R.drawable.numeric06box,
        R.drawable.numeric07box,R.drawable.numeric08box,R.drawable.numeric09box,R.drawable.numeric10box,R.drawable.numeric11box,R.drawable.numeric12box};

	private ListView list;
	Cursor cursor;
	private int type;
	String gameTable;

    GameDao db;
	
	private DiceCursorAdapter adapter;
	Context context;

    public static DiceListFragment newInstance(int tipo, String table){

        DiceListFragment fragment = new DiceListFragment();
        Bundle args = new Bundle();
        args.putInt("tipo", tipo);
        args.putString("tablaJuego", table);
        fragment.setArguments(args);
        return fragment;
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		context=getActivity();

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.listadadoscustom,container,false);
		
		list=(ListView)root.findViewById(R.id.dadosListView);
		list.setOnItemClickListener(this);
		
		db=new GameDao(getActivity());
		type=getArguments().getInt("tipo",0);
		gameTable=getArguments().getString("tablaJuego");
		
		cursor=db.queryTable(String.valueOf(type),gameTable,null);
		adapter=new DiceCursorAdapter(getActivity(), cursor, type);
		list.setAdapter(adapter);

		return root;
	}

	@Override
	public void onDestroyView() {
		// Passing null makes the adapter close its current cursor, including any installed by
		// refresh.
		adapter.changeCursor(null);
		super.onDestroyView();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		editRoll(position,id);
	}

    private void editRoll(int position, final long id) {
        // Reads from the adapter's current cursor rather than the cursor field, which becomes
        // stale once refresh has swapped in a new query.
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);
        int num1 = c.getInt(c.getColumnIndex("num1"));
        int num2 = c.getInt(c.getColumnIndex("num2"));
        int suma = c.getInt(c.getColumnIndex("suma"));

        final Dialog dialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_customdado);
        final EditText et = (EditText) dialog.findViewById(R.id.et_customdados);
        final ImageView checkBt = (ImageView)dialog.findViewById(R.id.check_customdados);
        ImageView iv1 = (ImageView) dialog.findViewById(R.id.dialogdados_iv1);
        ImageView iv2 = (ImageView) dialog.findViewById(R.id.dialogdados_iv2);

        // Same rule as the list rows: a die value shows its face, otherwise a sum above 1 shows
        // its box, and a num2 of 0 hides the second image. Example: num1 0, num2 0 and suma 9 show
        // numeric09box alone.
        if(num1>0){iv1.setImageResource(DICE_IMAGES[num1]);}
        else if(suma > 1){iv1.setImageResource(BOX_IMAGES[suma]);}
        if(num2>0) iv2.setImageResource(DICE_IMAGES[num2]);
        else iv2.setVisibility(View.GONE);

        // The dialog text is loaded by id from the table, not from the cursor row.
        et.setText(db.getPhraseText(id, gameTable));
        et.setSelection(et.getText().length()); //PONER EL CURSOR AL FINAL (PARA QUE NO APAREZCA SELECCIONADO TODO EL TEXTO)
        //AL RECIBIR EL FOCUS, ABRIR TECLADO
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) AppUtils.showKeyboardOnOpen(dialog);
            }
        });
        checkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The text is saved as typed, empty or not; the list then shows the empty
                    // placeholder for it.
                    db.updatePhraseText(et.getText().toString(), id, gameTable);
                    adapter.refresh();
                    AppUtils.hideKeyboard(et, context);
                    dialog.dismiss();
            }
        });

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The mask keeps only the action bits of actionId, so DONE is recognized even with
                // extra flags set; other actions are left unhandled.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {

                    case EditorInfo.IME_ACTION_DONE:{
                        checkBt.performClick();
                        handled = true;

                    }break;
                }
                return handled;
            }
        });
        dialog.show();
    }

    /**
	 * Clase interna
	 */
	public class DiceCursorAdapter extends CursorAdapter {
	
		int  lastPosition = -1;
		final int gameType;
	
		public DiceCursorAdapter(Context context, Cursor c, int type) {
			super(context, c,0);
			this.gameType=type;
		}
	
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ImageView iv1=(ImageView)view.findViewById(R.id.iv1_listview_juegos);
			ImageView iv2=(ImageView)view.findViewById(R.id.iv2_listview_juegos);
			TextView tv=(TextView)view.findViewById(R.id.tv_listview_juegos);
			
			int num1=cursor.getInt(cursor.getColumnIndex("num1"));
			int num2=cursor.getInt(cursor.getColumnIndex("num2"));
            int suma=cursor.getInt(cursor.getColumnIndex("suma"));
            String frase=cursor.getString(cursor.getColumnIndex("frase"));
			
			if(num1>0) iv1.setImageResource(DICE_IMAGES[num1]);
            else if(suma>1) iv1.setImageResource(BOX_IMAGES[suma]);
            // iv2 is made visible again explicitly because a recycled row view may have had it
            // hidden for a single-die row.
            if(num2>0) { iv2.setVisibility(View.VISIBLE); iv2.setImageResource(DICE_IMAGES[num2]); }
			else iv2.setVisibility(View.GONE);
			// A null or empty phrase shows the empty_parentesis string instead.
			if(frase!=null && !frase.equals("")) tv.setText(frase);
			else tv.setText(mContext.getResources().getString(R.string.empty_parentesis));
		}
	
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			return LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.simplerow_customdados,viewGroup,false);
		}
		
		/**
		 * Requeries with the type given at construction; changeCursor closes the old cursor.
		 */
		public void refresh() {
			changeCursor(db.queryTable(String.valueOf(gameType),gameTable,null));
			notifyDataSetChanged();
			super.notifyDataSetChanged();
		}	
	}
}
