/*
 * Lists the players with name, points and avatar for choosing whose points to subtract. Each
 * getView call inflates a new row and does not reuse convertView.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adaptador utilizado para cargar la lista de jugadores a los que restar puntos.
 */
public class SubtractPointsAdapter extends ArrayAdapter<JugadorV34>{

	private final Activity activity;
	private final ArrayList<JugadorV34> players;
	
	public SubtractPointsAdapter(Activity act, ArrayList<JugadorV34> players){
		// The same list goes to ArrayAdapter, so its count always matches players.
		super(act, R.layout.listview_retosapp_restarpuntos, players);
		this.activity = act;
		this.players = players;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater inflater = activity.getLayoutInflater();
		
		// With a null parent the attach flag is ignored, and the root's XML layout parameters are
		// not resolved against the list.
		View view = inflater.inflate(R.layout.listview_retosapp_restarpuntos, null, true);
		
		TextView nombre = (TextView)view.findViewById(R.id.dialog_restar_nombre);
		TextView puntos = (TextView)view.findViewById(R.id.dialog_restar_puntos);
		ImageView avatar = (ImageView)view.findViewById(R.id.dialog_restar_avatar);
		
		nombre.setText(players.get(position).getNombre());
		// There is no space before "pts"; for example, 5 points appear as "5pts".
		puntos.setText(players.get(position).getPuntos() + "pts");
		avatar.setImageResource(players.get(position).getAvatarID());
		return view;
		
	}
}
