/*
 * Shows the waiter cards as a list of phrase titles, each with a round avatar holding the title's
 * first letter. onCreate loads the cards once and gives only their titles to the adapter. Tapping
 * a row starts DialogCamarero with that row's index. The options menu can start a
 * CategoriasI2TIActivity game or show a thanks dialog.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.activities.CategoriasI2TIActivity;
import com.vellenex.juegosparabeber.adapters.ImageTextIconAdapter;
import com.vellenex.juegosparabeber.classes.WaiterCard;

import java.util.ArrayList;
import java.util.List;

public class AppCamarero extends BaseActivity {
	   	 
	  /**
	   * Holds only the card titles, in the order loadWaiterCards returned them, so list positions
	   * line up with that card order.
	   */
	  private PhraseAdapter adapter;
	  private ListView listView;
	  SharedPreferences prefs;
	  private SharedPreferences privatePrefs;
	   
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		  
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.appcamarero);
		  
		  ActionBar actionBar = getSupportActionBar();

	        if (actionBar != null) {
	            // Enable the Up button
	            actionBar.setDisplayHomeAsUpEnabled(true);

	            setTitle(R.string.Camarero_que);
	        }

		  
		  prefs = getSharedPreferences("Sai", Context.MODE_PRIVATE);
		  prefs.getInt("lang_us", 0);
		  
		  //general layout
		  listView = (ListView) findViewById(R.id.mainListView);
		  privatePrefs = getSharedPreferences("PREFS_PRIVATE", MODE_PRIVATE);

          // Titles come from this same card list, so a row index and a card index point to the
          // same card.
          ArrayList<WaiterCard> cards = WaiterCard.loadWaiterCards(this);
          adapter = new PhraseAdapter(this, 0, WaiterCard.getTitles(cards));
	      
		  listView.setAdapter(adapter);

	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(AppCamarero.this, DialogCamarero.class);
      
				// Only the index is sent, not the phrase text, so the title order above is all
				// that links a tapped row to its card.
				intent.putExtra("frasePosition", position); 
				startActivity(intent);
			}
			
	      });
	  }

	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.menu_precamarero, menu);
	        // The menu items are added before the superclass call, so any items the base class
	        // adds come after them.
	        return super.onCreateOptionsMenu(menu);
	    }

	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	        switch (item.getItemId()) {

	            case R.id.action_help:
	                 // The id passed to startGame is a fixed value.
	                 CategoriasI2TIActivity.startGame(this, 506);
	                 return true;
	    
		        case  R.id.action_about:
		        	// The event is logged before the dialog is built, so it is recorded even if
		        	// the dialog is then closed at once.
		        	AppUtils.trackEvent(this, "Main Camarero", "ac_agradecimientos", null, null);
		        	//set up dialog
				    AlertDialog.Builder builder = 
				        new AlertDialog.Builder(this);
				    builder.setTitle(R.string.agradecimientos_titulo_camarero)
				    		.setMessage(R.string.agradecimientos_camarero_texto)
				    		.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				    			
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				    AlertDialog dialog = builder.create();
				    dialog.show();
		        	return true;
	    
	            default:
	                // Any other item goes to the superclass, including the Up button turned on in
	                // onCreate.
	                return super.onOptionsItemSelected(item);
	        }

	    }
	  
	   /**
	    * Inner class, so bindView can reach the activity's resources to size each avatar.
	    */
	   public class PhraseAdapter extends
	   		ImageTextIconAdapter<String> {
		        public PhraseAdapter(Context context, int textViewResourceId, List<String> items) {
		            super(context, textViewResourceId, items);
		        }
		
		        @Override
		        public void bindView(int position, ImageTextIconAdapter<String>.ImageTextIconHolder viewHolder, String item) {
		        	// round avatar with the first letter of the phrase
		        	String name = item.substring(0, 1);
		        	int mColor = com.a.a.a.a.b.a(name);
		        	// One pixel size, taken from the dimension resource, is used for both the
		        	// width and the height.
		        	int dpi = getResources().getDimensionPixelSize(R.dimen.i2ti_avatar_width_height);
		            // The drawable is built from the letter and the color worked out from it
		            // above, so titles that start with the same letter get the same color.
		            com.a.a.a_2 mDrawableBuilder = com.a.a.a_2.a()
	                        .a()
	                        .b(dpi)
	                        .a(dpi)
	                        .b()
	                        .a(name, mColor);
		        	viewHolder.avatar.setImageDrawable(mDrawableBuilder);
		        	viewHolder.text.setText(item);
		        }
		    }
	    
}
