/*
 * Binds a CustomGame to the expandable row: the title is shown in bold, followed by the summary
 * and icon, and clicks on the avatar are disabled. The overflow icon is shown only for games that
 * can be renamed.
 */
package com.vellenex.juegosparabeber.viewholders;

import android.text.Html;
import android.view.View;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;

public class TextItemViewHolder<T extends CustomGame> extends ExpandableViewHolder<T> {

    public TextItemViewHolder(View iterateCrecente, CustomViewListener listener) {
        super(iterateCrecente, listener);
    }

    @Override
    public void bind(final T object) {
        // The title is wrapped in <b> tags and parsed with Html.fromHtml to make it bold.
        expandableView.setTitle(Html.fromHtml("<b>" + object.getGameTitle() + "</b>"));
        expandableView.setDescription(object.getGameSummary().toString());
        expandableView.setAvatarResource(object.getIconRes());
        expandableView.disableAvatarClick();
        // Only games with a negative id can be renamed; for example, id -3 shows the icon
        // container and id 5 hides it with GONE.
        boolean canChangeName = object.getGameId() < 0;
        expandableView.getRlIconContainer().setVisibility(canChangeName? View.VISIBLE: View.GONE);
        expandableView.setIconResourceAndTint(R.drawable.ic_action_overflow, R.color.black_87);
        expandableView.setIconMode(canChangeName);
        expandableView.resetIconsAlignment();
        // Replaces the icon listener set by ExpandableViewHolder on every bind and adds checks:
        // nothing happens if the callback is null or the position is -1 during a pending layout.
        expandableView.getCvpIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null && getAdapterPosition() >= 0)
                    callback.onViewSelect(expandableView, getAdapterPosition());
            }
        });
    }
}
