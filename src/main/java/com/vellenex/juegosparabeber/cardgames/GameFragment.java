/*
 * Shows one game's details page. onCreate finds the game by the game_id argument and builds a
 * GameDetails from it. onCreateView then fills up to four cards (video, how to play, advice and
 * recommended games) and hides those whose content the game lacks. The recommended card holds up
 * to three random related games queried from GameDatabase, and collapses in that list are passed
 * on to the activity. Besides BaseFragment's interface, the activity must implement
 * CustomViewListener and FragmentListener; both references are set in onAttach and cleared in
 * onDetach.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vellenex.juegosparabeber.AppUtils;
import com.vellenex.juegosparabeber.CustomLayoutManagers.CustomLinearLayoutManager;
import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.CustomViews.CardViewPro.CardViewPro;
import com.vellenex.juegosparabeber.CustomViews.CustomRecyclerView;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.adapters.GameRecyclerAdapter;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.classes.Game;
import com.vellenex.juegosparabeber.classes.GameDetails;
import com.vellenex.juegosparabeber.classes.GameException;
import com.vellenex.juegosparabeber.classes.ListDividerDecoration;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.dialogs.RuleGeneratorDialog;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;
import com.vellenex.juegosparabeber.listeners.FragmentListener;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

import java.util.ArrayList;

public class GameFragment extends BaseFragment implements View.OnClickListener,
        CustomViewListener {

    /**
     * Built in onCreate and read by almost every other method, so view creation and the public
     * getters depend on onCreate having run.
     */
    GameDetails gameInfo;
    /**
     * Host activity that receives collapses from the recommended list.
     */
    CustomViewListener itemListener;
    /**
     * Host activity that is told in onCreateView once this fragment's view is built.
     */
    FragmentListener loadedListener;
    CardViewPro youtubeCard;
    CardViewPro howToPlayCard;
    CardViewPro adviceCard;
    CardViewPro recommendedCard;
    CustomRecyclerView recommendedList;
    Toast gameToast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Falls back to game 101 when the arguments lack game_id.
        int gameId = bundle.getInt("game_id", 101);
        Game webGame = Game.findGame(getActivity(), gameId);
        // The Game is wrapped as a CustomGame and then as GameDetails; everything below is read
        // from that last object.
        CustomGame gameCustom = new CustomGame(getActivity(), webGame);
        gameInfo = new GameDetails(getActivity(), gameCustom);

        gameToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not taken from the
        // container.
        View v = inflater.inflate(R.layout.game_full_layout, null, true);

        // Final because they are also used inside the failure callback below.
        final int margin = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        final int tintColor = getResources().getColor(R.color.colorPrimary);

        youtubeCard = (CardViewPro) v.findViewById(R.id.cvp_youtube);
        howToPlayCard = (CardViewPro) v.findViewById(R.id.cvp_howtoplay);
        adviceCard = (CardViewPro) v.findViewById(R.id.cvp_some_advice);
        recommendedCard = (CardViewPro) v.findViewById(R.id.cvp_recommended);

        // Needs gameInfo and howToPlayCard, so it must stay after the findViewById calls.
        setupRuleButton();

        if (gameInfo.hasYoutube()) {
            //Youtube card
            youtubeCard.getIvImage().setOnClickListener(this);
            youtubeCard.getbHighlight().setOnClickListener(this);
            youtubeCard.getProgressBar().setVisibility(View.VISIBLE);

            String url = BitmapUtils2.getYoutubeThumbnailUrl(gameInfo.getYoutubeUrl());
            // The chain is given this fragment, the thumbnail URL built from the video URL, the
            // callbacks, the ic_videocam_big drawable and the card's image view. Whichever
            // callback runs hides the progress bar shown just above.
            Glide.with(this)
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            //Loading failed: show the default icon
                            youtubeCard.getProgressBar().setVisibility(View.GONE);
                            youtubeCard.setImageTinted(R.drawable.ic_videocam_big, R.dimen.cvp_standard_height,
                                    Color.WHITE, margin, tintColor);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            //Thumbnail loaded
                            youtubeCard.getProgressBar().setVisibility(View.GONE);
                            // A black background is placed behind the loaded image.
                            youtubeCard.getFlImageBackground().setBackground(new ColorDrawable(Color.BLACK));

                            return false;
                        }
                    })
                    .error(R.drawable.ic_videocam_big)
                    .into(youtubeCard.getIvImage());

            youtubeCard.refresh();

        } else {
            // Games without a YouTube link get no video card.
            youtubeCard.setVisibility(View.GONE);

        }

        //How to play card
        if (gameInfo.hasHowToPlay()) {
            howToPlayCard.setDescriptionFormatted(gameInfo.getHowToPlay());

            howToPlayCard.setImageTinted(R.drawable.ic_help_big, R.dimen.cvp_standard_height,
                    Color.WHITE, margin, tintColor);

            //Share button
            howToPlayCard.getbHighlight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the video link when the game has one, and otherwise the game's share
                    // text.
                    shareGame();
                }
            });
            howToPlayCard.refresh();

        } else {
            howToPlayCard.setVisibility(View.GONE);

        }

        //Some advice card (optional)
        if (gameInfo.hasAdvice()) {
            adviceCard.setDescriptionFormatted(gameInfo.getAdvice());

            adviceCard.setImageTinted(R.drawable.ic_info_big, R.dimen.cvp_standard_height,
                    Color.WHITE, margin, tintColor);
            adviceCard.refresh();

        } else {
            adviceCard.setVisibility(View.GONE);

        }

        //Other recommended games card
        recommendedCard.setImageTinted(R.drawable.ic_more_horiz_big, R.dimen.cvp_standard_height,
                Color.WHITE, margin, tintColor);

        // Unlike the other cards, this one is always shown, even when the query finds no games.
        recommendedList = buildRecommendedList();
        // The content area is made visible before the list is placed in it; refresh then redraws
        // the card.
        recommendedCard.getFlContent().setVisibility(View.VISIBLE);
        recommendedCard.setContent(recommendedList);
        recommendedCard.refresh();

        updateAppBar();

        // Told last, once the app bar and all cards are set; loadedListener is set in onAttach,
        // which runs before this.
        loadedListener.onFragmentSelected(this);

        return v;
    }

    private CustomRecyclerView buildRecommendedList() {
        SQLiteDatabase db = GameDatabase.getInstance(getContext()).getReadableDatabase();

        // Build selection clause: games of the same kind,
        // excluding this game and category 0
        StringBuilder selection = new StringBuilder();
        // Only the first matching rule picks the filter: two-player games match on minPlayers,
        // other games without alcohol match on alcoholNeeded, and the rest match on their
        // category. For example, id 55 with 3 players, alcohol and category 4 gives "category = 4
        // AND _id != 55 AND category != 0".
        if (gameInfo.getMinPlayers() == 2) {
            selection
                    .append("minPlayers")
                    .append(" = 2");

        } else if (!gameInfo.isAlcoholNeeded()) { //no beber -> no alcohol
            selection
                    .append("alcoholNeeded")
                    .append(" = 0");

        } else { //beber -> category
            selection
                    .append("category")
                    .append(" = ")
                    .append(gameInfo.getCategory());
        }
        // These two conditions apply whatever filter was chosen, so the current game and category
        // 0 games never appear.
        selection
                .append(" AND ")
                .append("_id")
                .append(" != ")
                .append(String.valueOf(gameInfo.getGameId()))
                .append(" AND ")
                .append("category")
                .append(" != ")
                .append(String.valueOf(0));

        // RANDOM() ordering with limit 3 returns at most three games, picked anew each time the
        // view is created.
        String order = "RANDOM()";
        String limit = "3";
        ArrayList<CustomGame> temp = GameDatabase.loadGames(getContext(), db, selection.toString(), order, limit);

        CustomRecyclerView rv = new CustomRecyclerView(getContext());
        rv.setAdapter(new GameRecyclerAdapter(getContext(), temp, null, this, null));
        rv.setLayoutManager(
                new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rv.setHasFixedSize(true);
        // Nested scrolling is off, so the list does not scroll on its own inside the card.
        rv.setNestedScrollingEnabled(false);

        return rv;
    }

    @Override
    public void onClick(View v) {
        // Either clickable part of the video card opens the YouTube URL with ACTION_VIEW; clicks
        // from any other view do nothing.
        if (v == youtubeCard.getbHighlight() || v == youtubeCard.getIvImage()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gameInfo.getYoutubeUrl())));
        }

    }

    @Override
    public void onViewExpand(AvatarListItemView listItem, int position) {

    }

    @Override
    public void onViewCollapse(AvatarListItemView listItem, int position) {
        // Collapses are forwarded only while the fragment is visible, so a hidden fragment sends
        // nothing to the activity.
        if (isVisible()) {
            itemListener.onViewCollapse(listItem, position);
        }
    }

    @Override
    public void onViewSelect(AvatarListItemView listItem, int position) {

    }

    @Override
    public void onViewMove(AvatarListItemView listItem, int position) {

    }

    @Override
    public void onViewDelete(AvatarListItemView listItem, int position) {

    }

    @Override
    public void onViewEdit(AvatarListItemView listItem, int position) {

    }

    public void updateAppBar() {
        // Guarded because gameInfo is only set in onCreate.
        if (gameInfo != null) {
            appBarListener.setAppBarTitle(gameInfo.getGameTitle());
            appBarListener.setAppBarSubtitle(gameInfo.getPlayersText(getContext()));
        }
    }

    public int getRecommendedGameId(int position) {
        // position indexes the recommended list, which holds at most three games, so valid values
        // are 0 to 2 at most.
        return ((CustomGame) ((GameRecyclerAdapter) recommendedList.getAdapter()).getItems().get(position)).getGameId();
    }

    public void showFavoriteAdded(boolean wasSuccessful) {
        // A failed add shows nothing.
        if (wasSuccessful) {
            Toast.makeText(getContext(), R.string.favoritos_add, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareGame() {
        if (gameInfo.hasYoutube()) {
            AppUtils.shareVideoMessage(getActivity(), gameInfo.getGameTitle(), gameInfo.getYoutubeUrl());
        } else {
            AppUtils.shareAppMessage(getActivity(), gameInfo.getGameTitle(), gameInfo.getHowToPlay().toString());
        }
    }

    private void setupRuleButton() {
        // Only games 204 and 413 get the Rule generator button on the how-to-play card; for all
        // others that button is left as the layout defines it.
        switch (getGameId()) {
            case 204:
            case 413:
                howToPlayCard.getbNormal().setText(R.string.Rule_generator);
                howToPlayCard.getbNormal().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuleGeneratorDialog.showDialog(getActivity());
                    }
                });
                break;
        }
    }

    public boolean isCustomContent() {
        return gameInfo.getGameId() < 0;
    }

    public int getGameId() {
        return gameInfo.getGameId();
    }

    public GameDetails getGameInfo() {
        return gameInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // These checks come after BaseFragment's own check, so an activity missing any of the
        // three interfaces fails at attach with GameException.
        if (context instanceof CustomViewListener) {
            itemListener = (CustomViewListener) context;
        } else {
            throw new GameException("Activity must implement OnInteractionListItemImageTwoTextAndIcon");
        }

        if (context instanceof FragmentListener) {
            loadedListener = (FragmentListener) context;
        } else {
            throw new GameException("Activity must implement OnFragmentLoadedListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both are cleared along with the activity reference so a detached fragment does not call
        // into the activity.
        itemListener = null;
        loadedListener = null;
    }
}
