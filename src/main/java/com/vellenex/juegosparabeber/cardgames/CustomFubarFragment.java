/*
 * Lets the user write a custom challenge text for each card rank. loadItems makes one
 * DeckTextStore per PlayingCard.Rank under the custom_fubar key, and setData shows them in a
 * divided list. A collapse opens an input dialog to edit the text, and a selection opens a copy,
 * paste and remove popup. The options menu can fill every empty card with shuffled phrases from a
 * string array. Every edit changes a DeckTextStore in place and then tells the adapter which rows
 * to redraw.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.PlayingCard;
import com.vellenex.juegosparabeber.CustomViews.InputDialogBuilder;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.adapters.ViewAdapter;
import com.vellenex.juegosparabeber.classes.DeckTextStore;
import com.vellenex.juegosparabeber.classes.ListDividerDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class CustomFubarFragment extends BaseListItemFragment {

    private InputDialogBuilder inputDialog;
    /**
     * Read when the popup opens and used later by its paste action, so paste applies the text that
     * was checked at that moment.
     */
    CharSequence pastedText;
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    /**
     * Upper bound for card text: the dialog caps input at 300 characters, while paste and
     * autocomplete accept only text shorter than 300.
     */
    private final int maxTestLength = 300;
    private final String clipboardTag = "tag_clipboard";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected void setupAdapter() {
    }

    @Override
    protected ArrayList<?> loadItems() {
        ArrayList<DeckTextStore> list = new ArrayList<>();
        PlayingCard.Rank[] ranks = PlayingCard.Rank.values();
        int i;
        PlayingCard card;

        for (PlayingCard.Rank rank : ranks) {
            // Ordinals start at 0, so the first rank builds PlayingCard(-1, 1), the second
            // PlayingCard(-1, 2), and so on; the list follows the enum order.
            i = rank.ordinal() + 1;
            card = new PlayingCard(-1, i);
            list.add(new DeckTextStore(getContext(), "custom_fubar", card));
        }

        return list;
    }

    @Override
    protected void setData(ArrayList<?> list) {
        // The unchecked cast holds because loadItems only returns DeckTextStore items.
        ViewAdapter adapter = new ViewAdapter(getContext(), (ArrayList<DeckTextStore>) list, null, this, null);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL,
                true, Color.BLACK));
        setLayoutType(2);
    }

    @Override
    public void onViewCollapse(final AvatarListItemView listItem, final int position) {
        super.onViewCollapse(listItem, position);
        final DeckTextStore textStore = (DeckTextStore) getItemAt(position);

        // A new dialog is built on each collapse and kept in the field, so the OK handler below
        // reads the text from this same dialog.
        inputDialog = new InputDialogBuilder(getContext());
        String cardName = ((DeckTextStore) ((ViewAdapter) getAdapter2()).getItems().get(position)).getDeckName();
        inputDialog.setHint(String.format(Locale.getDefault(),
                getContext().getResources().getString(R.string.Your_test_for_X),
                cardName));
        inputDialog.setMaxCharacters(maxTestLength);
        inputDialog.setText(textStore.getText());
        inputDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Text that is blank after trimming clears the card instead of storing whitespace;
                // any other text is saved untrimmed.
                if (inputDialog.getText().trim().length() > 0) {
                    textStore.setText(inputDialog.getText());
                } else {
                    textStore.clearText();
                }
                // Only the edited row is redrawn, using the position captured when the dialog
                // opened.
                getAdapter2().notifyItemChanged(position);
            }
        });
        inputDialog.show();
    }

    @Override
    public void onViewSelect(final AvatarListItemView listItem, final int position) {
        super.onViewSelect(listItem, position);

        final DeckTextStore textStore = (DeckTextStore) getItemAt(position);
        PopupMenu popupMenu = new PopupMenu(getContext(), listItem.getCvpIcon());
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_customfubar_item, popupMenu.getMenu());

        MenuItem pasteBtn = popupMenu.getMenu().findItem(R.id.action_paste);
        boolean isPasteEnabled = false;
        //Check if clipboard has a paste & its length
        if (clipboardManager.hasPrimaryClip() &&
                clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            // Reached only for a plain-text clip; the first item's text can still be null, which
            // the next line checks.
            pastedText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
            // Paste is offered only for text of at most 299 characters; a 300-character clip
            // leaves the item hidden and disabled.
            isPasteEnabled = pastedText != null && pastedText.length() < maxTestLength;
        }
        pasteBtn.setEnabled(isPasteEnabled);
        pasteBtn.setVisible(isPasteEnabled);

        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch(menuItem.getItemId()) {
                    case R.id.action_copy:
                        clipData = ClipData.newPlainText(clipboardTag, textStore.getText());
                        clipboardManager.setPrimaryClip(clipData);
                        break;
                    case R.id.action_paste:
                        // pastedText is non-null here, because the item was only enabled after
                        // that check.
                        textStore.setText(pastedText.toString());
                        getAdapter2().notifyItemChanged(position);
                        break;
                    case R.id.action_remove:
                        textStore.clearText();
                        getAdapter2().notifyItemChanged(position);
                        break;
                    default: break;
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_customfubar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_autocomplete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.Autocomplete_missing_tests_);
                builder.setPositiveButton(
                        R.string.Autocomplete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Runs only after the user confirms; cancel closes the dialog
                                // without changes.
                                autocompleteTests();
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;
        }
        // Every item, handled or not, is also passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when every card has text, and also for an empty list. The loop advances
     * past cards with text and stops at the first card without, which flips the flag to false.
     */
    public boolean updateEmptyView() {
        boolean isStillEmpty = true;
        ArrayList<DeckTextStore> list = getAdapter2().getItems();
        DeckTextStore item;
        for (int i = 0; isStillEmpty && i < list.size();) {
            item = list.get(i);
            if (item.hasText()) {
                i++;
            } else {
                isStillEmpty = !isStillEmpty; //at least one card is empty
            }
        }
        return isStillEmpty;
    }

    private ArrayList<String> loadPhrases() {
        // Wrapped in a new ArrayList because a list from Arrays.asList cannot shrink, and
        // autocompleteTests removes phrases from it.
        return new ArrayList<>(Arrays.asList(getContext().getResources().getStringArray(R.array.retos_sinpuntos)));
    }

    private void autocompleteTests() {
        ArrayList<String> phrases = loadPhrases();
        // With no phrases, remove(0) below would fail, so an empty array only shows the error
        // toast.
        if (phrases.size() >  0) {
            Collections.shuffle(phrases);
            ArrayList<DeckTextStore> list = getAdapter2().getItems();
            DeckTextStore item;
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                // Only cards without text are filled, each taking the next shuffled phrase. A
                // phrase of 300 characters or more is used up without being set, which leaves that
                // card empty.
                if (!item.hasText()) {
                    String phrase = phrases.remove(0);
                    if (phrase.length() < maxTestLength) {
                        item.setText(phrase);
                    }
                    if (phrases.size() == 0) {
                        // The reloaded list is not shuffled, so later cards get phrases in
                        // resource order. For example, 10 phrases for 13 empty cards give 10
                        // shuffled phrases, then the first 3 of the array.
                        phrases = loadPhrases();
                    }
                }
            }
            // All rows are redrawn because any number of cards may have changed.
            getAdapter2().notifyDataSetChanged();


        } else {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

}
