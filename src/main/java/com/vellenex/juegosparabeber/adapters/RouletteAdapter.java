/*
 * ListView adapter for the roulette test list, backed by an SQLite database; each row shows a
 * test's check box, title, explanation and color. Tapping a row toggles the test in the database
 * within limits on the number of active tests. An overflow menu on each row opens an editor or a
 * remove confirmation. Writes go through RouletteTest methods, after which the adapter redraws and
 * reports to the optional click listener or the edit listener. The adapter also acts as a
 * color-picker listener and as a TestActionListener that reloads its list after an edit.
 */
package com.vellenex.juegosparabeber.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.data.RouletteTest;
import com.vellenex.juegosparabeber.roulette.ColorPickerCircle;
import com.vellenex.juegosparabeber.roulette.ColorPickerDialog;
import com.vellenex.juegosparabeber.roulette.TestEditDialog;

import java.util.ArrayList;

public class RouletteAdapter extends BaseAdapter
    implements ColorPickerDialog.OnColorPickedListener, TestEditDialog.TestActionListener {

    Context context;
    SQLiteDatabase database;
    ArrayList<RouletteTest> items;
    ClickListener clickListener;
    /**
     * Must be set through setEditListener before a row is edited or removed, because both paths
     * call it directly.
     */
    TestEditDialog.TestActionListener editListener;
    /**
     * Holds the most recently created edit dialog; each Edit choice replaces it.
     */
    TestEditDialog editor;
    Resources resources;

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder{
        public ImageView image;
        public TextView title, explanation;
        public ColorPickerCircle colorPicker;
        public RelativeLayout row;
        public ImageView overflow;
    }

    public RouletteAdapter(Context context, ArrayList<RouletteTest> roulleteItems, SQLiteDatabase db) {
        this.context = context;
        this.items = roulleteItems;
        this.database = db;
        resources = this.context.getResources();
    }

     /**
      * Replaces the listener that row taps report to, and redraws the list.
      */
     public void setClickListener(ClickListener listener){
        clickListener = listener;
        notifyDataSetChanged();
    }

    public void setEditListener(TestEditDialog.TestActionListener listener){
        this.editListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is offered, so a new row is inflated and its
        // views are cached. Otherwise the cached holder is reused.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.simplerow_item_ruleta, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.explanation = (TextView) convertView.findViewById(R.id.tv_explanation);
            holder.colorPicker = (ColorPickerCircle) convertView.findViewById(R.id.cpc);
            holder.row = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.overflow = (ImageView) convertView.findViewById(R.id.iv_overflow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RouletteTest test = items.get(position);
        // Recycled rows are rebound in full, including new listeners that capture this position's
        // test.
        holder.image.setImageResource(test.isEnabled() ? R.drawable.recuadro_jug_true : R.drawable.recuadro_jug_false);

        holder.title.setText(test.getTitle());
        holder.explanation.setText(test.getExplanation());
        holder.colorPicker.setColor(test.getColor());
        // Enabled tests get a highlighted background, disabled ones a transparent one.
        holder.row.setBackgroundColor(test.isEnabled() ? context.getResources().getColor(R.color.something_selected) : Color.TRANSPARENT);

        // Between 2 and 20 tests must stay enabled
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks read the active count from the database on each tap, not from the
                // list. With 20 active, enabling another test is refused; with 2 active, disabling
                // one is refused.
                if(getTestCount() == 20 && !test.isEnabled()){
                    Toast.makeText(context, context.getResources().getString(R.string.roulette_max_tests_reached), Toast.LENGTH_LONG).show();
                }
                else if(getTestCount() == 2 && test.isEnabled()){
                    Toast.makeText(context, context.getResources().getString(R.string.roulette_minimum_2_tests), Toast.LENGTH_LONG).show();
                } else {
                    // Only this branch writes, so a refused tap changes nothing and does not reach
                    // the click listener.
                    test.toggleEnabled(database);
                    notifyDataSetChanged();
                    if(clickListener != null) {
                        // The listener receives 0 for both arguments, not the new count or a
                        // player.
                        clickListener.onTestClick(0, 0);
                    }
                }
            }
        });

        // A final copy of the holder, so the click handler can anchor the popup to this row's
        // overflow icon.
        final ViewHolder rowHolder = holder;
        rowHolder.overflow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(context, rowHolder.overflow);
                popup.inflate(R.menu.menu_popup_edit_remove);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Starts true; only the default case reports the menu item as not handled.
                        boolean handled = true;

                        switch (item.getItemId()) {
                            case R.id.action_edit:
                                editor = new TestEditDialog(context, test, -1);
                                // The dialog reports back through this inline listener, and only
                                // its editTest does any work.
                                editor.setListener(new TestEditDialog.TestActionListener() {
                                    @Override
                                    public void showAdvice(RouletteTest editedTest) {
                                    }
                                    @Override
                                    public void editTest(RouletteTest editedTest) {
                                        // Copies the edited fields onto the list's own test
                                        // object, so the row shows them even before any reload.
                                        test.setColor(editedTest.getColor());
                                        test.setTitle(editedTest.getTitle());
                                        test.setExplanation(editedTest.getExplanation());

                                        final SQLiteDatabase db = database;
                                        // The custom mark is set before update, so it is stored in
                                        // the same write.
                                        test.markCustom();
                                        // A positive result from update counts as success;
                                        // anything else shows the error toast.
                                        if(test.update(db)>0){
                                            Toast.makeText(context, resources.getString(R.string.Done_), Toast.LENGTH_LONG).show();
                                        }else{
                                            Toast.makeText(context, resources.getString(R.string.error_has_occurred), Toast.LENGTH_LONG).show();
                                        }
                                        // Called after either toast, so the listener hears of the
                                        // edit even when the save failed.
                                        editListener.editTest(test);
                                    }

                                    @Override
                                    public void removeTest(RouletteTest editedTest) {
                                    }
                                });
                                break;
                            case R.id.action_remove:
                                // Removing an enabled test while only 2 are active is refused
                                // before any confirmation is asked. A disabled test can be removed
                                // at any count.
                                if(getTestCount() == 2 && test.isEnabled()){
                                    Toast.makeText(context, resources.getString(R.string.roulette_minimum_2_tests), Toast.LENGTH_LONG).show();
                                }else {
                                    AlertDialog.Builder confirm = new AlertDialog.Builder(context);
                                    confirm.setMessage(resources.getString(R.string.are_you_sure_remove_test));
                                    confirm.setNegativeButton(R.string.no, null);
                                    confirm.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String res;
                                            // Only a result of exactly 1 counts as a removal. The
                                            // list is changed only after that, so screen and
                                            // database stay in step.
                                            if (test.deleteIfAllowed(database) == 1) {
                                                res = resources.getString(R.string.test_removed);
                                                items.remove(position);
                                                notifyDataSetChanged();
                                                editListener.removeTest(test);
                                            } else {
                                                res = resources.getString(R.string.error_has_occurred);
                                            }
                                            Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    confirm.show();
                                    handled = true;
                                }
                                break;
                            default:
                                handled = false;
                                break;
                        }
                        return handled;
                    }
                });
                popup.show();
            }
        });

        return convertView;
    }
    @Override
    public void onColorPicked(int color, int tag) {
        // The tag is used as the list index of the test whose color changed. The new color is
        // written to the database, then the list is redrawn.
        items.get(tag).updateColor(database, color);
        notifyDataSetChanged();
    }

    /**
     * Of the TestActionListener callbacks, only editTest does work in this adapter.
     */
    @Override
    public void showAdvice(RouletteTest test) {
    }
    @Override
    public void editTest(RouletteTest test) {
        // Replaces the whole list with tests loaded from the database instead of patching one row,
        // so the rows match what the database holds after the edit.
        items = RouletteTest.loadByActive(database, -1);
        notifyDataSetChanged();
    }

    private int getTestCount(){
        // Reads the active count straight from the database, so every limit check sees toggles
        // made from any row.
        return RouletteTest.countActive(database);
    }
    @Override
    public void removeTest(RouletteTest test) {
    }
    /**
     * Notified after a row tap changes a test's enabled state.
     */
    public interface ClickListener{
        void onTestClick(int testCount, int playerId);
    }
}
