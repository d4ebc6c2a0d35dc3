/*
 * Shows a ranking of AppMimica.Player entries in a ListView. Each row has a medal or trophy,
 * avatar, name, correct and skipped counts, and a list icon that opens a dialog listing the
 * player's correct and skipped phrases. mode decides the badge: 0 gives medals by rank position,
 * and any other value gives a trophy to players whose team equals mode. useColors tints names by
 * team. The context is cast to Activity to get its inflater, so it must be an Activity.
 */
package com.vellenex.juegosparabeber.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenex.juegosparabeber.AppMimica;
import com.vellenex.juegosparabeber.R;

import java.util.ArrayList;

public class MimicaRankingAdapter extends ArrayAdapter<AppMimica.Player> {

    Context context;
    ArrayList<AppMimica.Player> players;
    boolean useColors;
    /**
     * 0 means per-player ranking with medals. Any other value is taken as a team number to award
     * the trophy to.
     */
    int mode = 0;

    public MimicaRankingAdapter(Context context, int resource, int textViewResourceId,
                                ArrayList<AppMimica.Player> objects, int mode, boolean useColors) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.players = objects;
        this.mode = mode;
        this.useColors = useColors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RankingViewHolder holder = null;

        if (row == null) {
            // Throws ClassCastException if the adapter was built with a non-Activity context.
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(R.layout.adapter_ranking_mimica, null, true);

            holder = new RankingViewHolder();
            holder.medal = (ImageView) row.findViewById(R.id.adapterranking_medal);
            holder.avatar = (ImageView) row.findViewById(R.id.adapterranking_avatar);
            holder.listIcon = (ImageView) row.findViewById(R.id.adapterranking_lista);
            holder.name = (TextView) row.findViewById(R.id.adapterranking_nombre);
            holder.points = (TextView) row.findViewById(R.id.adapterranking_puntos);
            holder.secondaryPoints = (TextView) row.findViewById(R.id.adapterranking_puntos2);

            row.setTag(holder);
        } else {
            holder = (RankingViewHolder) row.getTag();
        }

        // Reads from the adapter's own reference to the list, so the row order is the order of
        // that list.
        final AppMimica.Player player = players.get(position);

        if (mode != 0)
            showTrophy(holder.medal, player.getTeam());
        else
            showMedal(holder.medal, position);

        holder.avatar.setImageResource(player.getAvatarResource());

        holder.name.setText(player.getName());
        holder.points.setText(String.valueOf(player.getCorrectCount()));
        holder.secondaryPoints.setText(String.valueOf(player.getSkippedCount()));

        // colorFor returns a color resource id: team 1 gives blue, team 2 gives red, and any other
        // team gives transparent. Without useColors every name is black. Both branches set a
        // color, which clears any tint left on a recycled row.
        if (useColors)
            holder.name.setTextColor(context.getResources().getColor(colorFor(player)));
        else
            holder.name.setTextColor(context.getResources().getColor(R.color.black));

        // A new listener is set on every bind so a recycled row opens the details of its current
        // player, not a previous one.
        holder.listIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails(player);
            }
        });

        return (row);
    }

    /**
     * The first three rows get medals 0 to 2. Later rows are set to transparent so a recycled row
     * does not keep an old medal.
     */
    private void showMedal(ImageView iv, int position) {
        if (position == 0)
            iv.setImageResource(R.drawable.medalla0);
        else if (position == 1)
            iv.setImageResource(R.drawable.medalla1);
        else if (position == 2)
            iv.setImageResource(R.drawable.medalla2);
        else if (position > 2)
            iv.setImageResource(android.R.color.transparent);
    }

    /**
     * For example, with mode 2 a team-2 player gets the trophy and a team-1 player gets a
     * transparent image. The else branch clears recycled rows.
     */
    private void showTrophy(ImageView iv, int team) {
        if (team == mode)
            iv.setImageResource(R.drawable.retos_trofeo);
        else if (team != mode)
            iv.setImageResource(android.R.color.transparent);
    }

    private class RankingViewHolder {
        private ImageView medal;
        private ImageView avatar;
        private ImageView listIcon;
        private TextView name;
        private TextView points;
        private TextView secondaryPoints;
    }

    private int colorFor(final AppMimica.Player player) {
        int color = android.R.color.transparent;

        switch (player.getTeam()) {
            case 1:
                color = R.color.blue;
                break;
            case 2:
                color = R.color.red;
                break;
            default:
                color = android.R.color.transparent;
                break;
        }

        return color;
    }

    private void showDetails(final AppMimica.Player player) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.players_tests);
        builder.setMessage(buildDetailsText(player));
        builder.setPositiveButton(R.string.close, null);
        builder.show();
    }

    /**
     * With phrases "a" and "b" this yields the localized heading followed by ":\n\n-a\n-b", with
     * no trailing newline. A player with no correct phrases gives an empty string.
     */
    private String buildCorrectList(final AppMimica.Player player) {
        StringBuilder sb = new StringBuilder("");

        if (player.getCorrectPhrases().size() > 0) {
            final int last = player.getCorrectPhrases().size() - 1;
            sb.append(this.context.getResources().getString(R.string.correct) + ":\n\n");
            for (int j = 0; j < player.getCorrectPhrases().size(); j++) {
                sb.append("-" + player.getCorrectPhrases().get(j));
                if (j < last)
                    sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Same format as buildCorrectList, built from the skipped phrases under the "incorrect"
     * heading.
     */
    private String buildIncorrectList(final AppMimica.Player player) {
        StringBuilder sb = new StringBuilder("");

        if (player.getSkippedPhrases().size() > 0) {
            int last = player.getSkippedPhrases().size() - 1;
            sb.append(this.context.getResources().getString(R.string.incorrect) + ":\n\n");
            for (int k = 0; k < player.getSkippedPhrases().size(); k++) {
                sb.append("-" + player.getSkippedPhrases().get(k));
                if (k < last)
                    sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * A blank line goes between the two sections only when both are non-empty. If both are empty,
     * the no_has_dado_ni_una string is shown instead.
     */
    private String buildDetailsText(final AppMimica.Player player) {
        final String correctListString = buildCorrectList(player);
        final String incorrectListString = buildIncorrectList(player);

        String aux = "";
        aux = correctListString + (correctListString.length() > 0 && incorrectListString.length() > 0 ? "\n\n" : "") + incorrectListString;

        return aux.length() == 0 ? this.context.getResources().getString(R.string.no_has_dado_ni_una) : aux;
    }


}
