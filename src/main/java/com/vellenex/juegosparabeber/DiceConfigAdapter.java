package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows one row per value in the list, each with a title and subtitle taken by position from two
 * string arrays and a check image that reflects the value. The row count comes from values, so
 * both arrays need at least as many entries as values holds. Rows reuse their views through
 * RowHolder. getView inflates simplerow_configdados rather than the layout passed to the base
 * constructor.
 */
public class DiceConfigAdapter extends ArrayAdapter<Integer> {
			
		    ArrayList<Integer> values;
		    Context context;
		 
		    public DiceConfigAdapter(Context context, ArrayList<Integer> values) {
		        super(context, R.layout.simplerow_customdados, values);
		        this.context = context;
		        this.values = values;       
		    }
		 
		    private class RowHolder {
		        TextView title, subtitle;
		        ImageView check;
		    }
		 
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		 
		        RowHolder holder = null;
		 
		        // A new row view is inflated only when there is none to recycle; otherwise the
		        // holder stored in its tag is reused.
		        if(convertView == null)
		        {
		            // inflate layout, pointing at parent and assigning it to view variable
		            // important: put attachToRoot as false
		            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		            convertView = inflater.inflate(R.layout.simplerow_configdados, parent, false);
		 
		            holder = new RowHolder();
		            holder.title = (TextView) convertView.findViewById(R.id.tv1);
		            holder.subtitle = (TextView) convertView.findViewById(R.id.tv2);
		            holder.check = (ImageView) convertView.findViewById(R.id.check);
		 
		            convertView.setTag(holder);
		        }
		        else
		            holder = (RowHolder) convertView.getTag();
		        // proceed with filling the row, no need to call findViewById()
		        
		        ArrayList<String> titles = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.prefs_customdados_titulos)));
				ArrayList<String> subtitles = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.prefs_customdados_subtitulos)));
		        
				
		        holder.title.setText(titles.get(position));
		        holder.subtitle.setText(subtitles.get(position));
		        // A value of 0 shows the unchecked box; any other value, such as 1, shows the
		        // checked one.
		        if(values.get(position)==0) holder.check.setImageResource(R.drawable.recuadro_jug_false);
		        else holder.check.setImageResource(R.drawable.recuadro_jug_true);
		        
		        return convertView;
		    }
		}
