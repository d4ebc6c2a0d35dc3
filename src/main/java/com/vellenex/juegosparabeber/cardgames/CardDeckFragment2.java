/*
 * Shows the user's picture cards in a two-column staggered grid, filled from JPEG files in the
 * app's private "ImageDeckImages/" folder, and lets the user pick, edit, share, delete and count
 * them. Tile taps change a card's quantity or availability; every change updates the Counter in
 * cardLimits, and the new running total goes to the host activity through IndexListener. Importing
 * a new picture or replacing a card's picture runs an AsyncTask that may first show an
 * interstitial ad and wait, then decodes the picked Uri. Importing also writes a JPEG and a
 * database row. The host activity must implement IndexListener, ValueListener and
 * FragmentListener, or onAttach throws. startGame saves every card before it opens the game
 * screen.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.CreaTusCartasGame;
import com.vellenex.juegosparabeber.CustomViews.CustomRecyclerView;
import com.vellenex.juegosparabeber.CustomViews.EditTextPro;
import com.vellenex.juegosparabeber.CustomViews.ImageCardView;
import com.vellenex.juegosparabeber.CustomViews.YourCardsTile;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.adapters.CardListAdapter;
import com.vellenex.juegosparabeber.classes.model.Counter;
import com.vellenex.juegosparabeber.classes.model.ImageCard;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.dialogs.ShareCardDialog;
import com.vellenex.juegosparabeber.listeners.FragmentListener;
import com.vellenex.juegosparabeber.listeners.IndexListener;
import com.vellenex.juegosparabeber.listeners.ItemTapListener;
import com.vellenex.juegosparabeber.listeners.ValueListener;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.newutilities.AdUtils;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;
import com.vellenex.juegosparabeber.newutilities.SpacingDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class CardDeckFragment2 extends BaseFragment implements ItemTapListener {
    private CustomRecyclerView rv;
    /**
     * Built in onCreateView from the adapter's total value and item count, each paired with 20.
     * Its current value moves by the quantity of available cards only, and its count moves by one
     * per added or deleted card. It stays null until onCreateView runs, which is why pickCardImage
     * and updateLimits test it.
     */
    Counter cardLimits;
    FragmentListener fragmentListener;
    private IndexListener storedImagesListener;
    private ValueListener premiumListener;
    private ArrayList<ImageCard> storedImages;
    private GameDatabase dbHelper;
    /**
     * Image view of the card dialog opened most recently; parseBitmap shows its decoded result
     * here.
     */
    private ImageView imageView;
    /**
     * Replacement picture for the open card dialog. It is written over the card's file only when
     * Save succeeds, and it is cleared each time a dialog opens.
     */
    private Bitmap pendingBitmap;
    private final int titleMaxLength = 30;
    private final int descriptionMaxLength = 200;
    private final int zeroValue = 0;
    private final int oneValue = 1;
    Toast toast;
    /**
     * Used both as the interstitial's show delay and as the background sleep, so decoding starts
     * only after the ad is due to appear.
     */
    private final int adDelayMillis = 1500;
    private final int unitValue = 1;
    private ProgressDialog progressDialog;
    AlertDialog dialog;
    private AdManager adManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading the interstitial here gives it time to become available before the first import
        // or image change.
        adManager = AdManager.getInstance(getActivity());
        adManager.loadInterstitial();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // A single Toast is reused, so a repeated save error changes its text instead of queueing
        // new toasts.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        rv = new CustomRecyclerView(getActivity());
        rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        storedImages = new ArrayList<>();
        dbHelper = GameDatabase.getInstance(getActivity());

        // The list is filled before the adapter is built on it, so the first layout already shows
        // the stored cards.
        loadStoredImages(new File(getActivity().getFilesDir(), "ImageDeckImages/"));

        RecyclerView.LayoutManager llm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(new DefaultItemAnimator());
        CardListAdapter adapter = new CardListAdapter(getActivity(), storedImages, this);
        rv.setAdapter(adapter);
        rv.addItemDecoration(new SpacingDecoration(2));

        int current = getCardAdapter().getTotalValue();
        int count = getCardAdapter().getItemCount();
        // Both limits start at 20; updateLimits below raises them to Integer.MAX_VALUE for premium
        // users.
        cardLimits = new Counter(current, 20, count, 20);

        // Reports the starting total to the host before any tap changes it.
        storedImagesListener.onIndexSelected(cardLimits.getCurrent());

        updateLimits();

        return rv;
    }

    public CustomRecyclerView getRecyclerView() {
        return rv;
    }

    public Counter getCardLimits() {
        return cardLimits;
    }

    /**
     * Does nothing when the folder does not exist, skips subfolders, and skips any file for which
     * ImageCard.create returns null.
     */
    public void loadStoredImages(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (!f.isDirectory()) {//if it's not a folder
                    ImageCard fp = ImageCard.create(getActivity(), f, true);
                    if (fp != null) {
                        storedImages.add(fp);
                    }
                }
            }
        }
    }

    /**
     * startGame opens the game only when this returns true.
     */
    public boolean isDeckFull() {
        return cardLimits.isCurrentInRange();
    }

    public void importImage(final Uri u) {
        AsyncTask<Void, Void, ImageCard> importTask = new AsyncTask<Void, Void, ImageCard>() {
            // Read once when the task is built, so onPreExecute and doInBackground agree on
            // whether an ad is shown.
            boolean adEnabled = AdManager.isInterstitialAvailable(adManager);

            @Override
            protected ImageCard doInBackground(Void... params) {
                ImageCard fp = null;

                // With an ad, this background thread sleeps the same 1500 ms that onPreExecute
                // gives the interstitial before showing.
                delayIfNeeded(adEnabled);

                Bitmap bitmap = decodeImage(u);

                if (bitmap != null) {
                    fp = saveImageAsCard(bitmap);

                    if (fp != null) {
                        // A new card starts at quantity 1 and available only while the current
                        // total is below its limit; otherwise it keeps the quantity and
                        // availability ImageCard.create gave it.
                        if (cardLimits.isCurrentBelowLimit()) {
                            fp.addQuantity(unitValue);
                            fp.setAvailable(true);
                        }

                        long newId = fp.saveToDatabase(dbHelper.getWritableDatabase());
                        // A -1 id is a failed insert: the JPEG written just before is
                        // removed so no file remains without a database row, and the task reports
                        // null.
                        if (newId == -1) {
                            File toDelete = new File(getActivity().getFilesDir().getAbsolutePath() + File.separator + "ImageDeckImages/" + fp.getFileName());
                            toDelete.delete();

                            fp = null;
                        } else {
                            // The database id is stored as an int.
                            fp.setId((int) newId);
                        }
                    }
                }

                return fp;
            }

            @Override
            protected void onPostExecute(ImageCard result) {
                // If the fragment was detached while the task ran, no dialog or adapter work is
                // done.
                if (isAdded()) onImageSaved(result);
            }

            @Override
            protected void onPreExecute() {
                showProgress(adEnabled ? R.string.Loading_ad_and_image : R.string.Loading_image_);

                if (adEnabled) {
                    adManager.showInterstitialAfterDelay(adDelayMillis);
                }
            }

            // The card is added and counted first, then its edit dialog opens at the last adapter
            // position so the user can give it a title. The total grows only for an available
            // card: a current value of 5 plus a new available card of quantity 1 reports 6 to the
            // host.
            protected void onImageSaved(ImageCard result) {
                progressDialog.dismiss();
                progressDialog = null;

                if (result != null) {
                    ((CardListAdapter) getRecyclerView().getAdapter()).addCard(result);
                    getRecyclerView().getAdapter().notifyDataSetChanged();
                    cardLimits.addToCount(unitValue);

                    showCardDialog(result, getCardAdapter().getItemCount() - oneValue);

                    if (result.isAvailable()) {
                        cardLimits.addToCurrent(result.getQuantityInGame());
                        storedImagesListener.onIndexSelected(cardLimits.getCurrent());
                    }
                } else {
                    toast.setText(R.string.Error_while_saving_file);
                    toast.show();
                }
            }
        };

        importTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called from background threads; BitmapUtils.loadScaledBitmap gets 600 by 600 as its size
     * arguments.
     */
    private Bitmap decodeImage(Uri imageUri) {
        return BitmapUtils.loadScaledBitmap(getActivity(), imageUri,
                600, 600);
    }

    private ImageCard saveImageAsCard(Bitmap bitmap) {
        ImageCard fp = null;
        // The name is "a" plus the table's auto-increment value plus one, padded to six digits: if
        // getAutoIncrement returns 41, the file is "a000042.jpg".
        String imageFileName = "a" + String.format(Locale.getDefault(), "%06d", GameDatabase.getAutoIncrement(dbHelper.getReadableDatabase(), "images") + oneValue) + ".jpg";
        File file = BitmapUtils.getImageFile(getActivity(), imageFileName);

        // An IOException leaves fp null, so importImage shows the save-error toast instead of
        // adding a card.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();

            fp = ImageCard.create(getActivity(), file, false);
        } catch (IOException e) {
        }

        return fp;
    }

    /**
     * Lowers the card's quantity by one and stops at zero. The total shrinks only when the card is
     * available. The new quantity is kept in memory until launchGame or a dialog save writes it.
     */
    @Override
    public void onTapStart(YourCardsTile tile, int position) {
        ImageCard imageCard = getCardAdapter().getCard(position);

        if (imageCard.getQuantityInGame() > zeroValue) {
            imageCard.addQuantity(-unitValue);
            tile.updateCount();
            if (imageCard.isAvailable()) {
                cardLimits.addToCurrent(-unitValue);
                storedImagesListener.onIndexSelected(cardLimits.getCurrent());
            }
        }
    }

    /**
     * Raises the quantity by one while it is below the Counter's limit: a free user with a card at
     * 20 gets no change. As in onTapStart, the total changes only for an available card.
     */
    @Override
    public void onTapEnd(YourCardsTile tile, int position) {
        ImageCard imageCard = getCardAdapter().getCard(position);

        if (imageCard.getQuantityInGame() < cardLimits.getLimit()) {
            getCardAdapter().getCard(position).addQuantity(unitValue);
            tile.updateCount();
            if (imageCard.isAvailable()) {
                cardLimits.addToCurrent(unitValue);
                storedImagesListener.onIndexSelected(cardLimits.getCurrent());
            }
        }
    }

    /**
     * Availability follows the tile's checkbox and is saved at once. The card's whole quantity
     * then moves into or out of the total: for a quantity of 3, checking adds 3 and unchecking
     * subtracts 3.
     */
    @Override
    public void onTapSelect(YourCardsTile tile, int position) {
        ImageCard card = tile.getStoredImage();
        card.setAvailable(tile.getCb().isChecked());
        card.saveToDatabase(GameDatabase.getInstance(getActivity()).getWritableDatabase());

        tile.updateColors();

        int cardQuantity = card.getQuantityInGame();
        cardLimits.addToCurrent(tile.getCb().isChecked() ? cardQuantity : -cardQuantity);
        storedImagesListener.onIndexSelected(cardLimits.getCurrent());
    }

    /**
     * The delete tap opens the same edit dialog, whose neutral button does the deletion.
     */
    @Override
    public void onTapDelete(YourCardsTile tile, int position) {
        showCardDialog(tile.getStoredImage(), position);
    }

    /**
     * The move tap shares the card: its rendered view becomes a Uri handed to a share intent, and
     * any exception only shows a short "Error" toast.
     */
    @Override
    public void onTapMove(YourCardsTile tile, int position) {
        new ShareCardDialog(getActivity(), tile.getStoredImage(), new ShareCardDialog.ShareListener() {
            @Override
            public void onShare(ImageCardView view) {
                try {
                    Uri uri = BitmapUtils2.createCardUri(view.getFlCard());
                    BitmapUtils2.shareImage(uri, getActivity());
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    /**
     * Clearing pendingBitmap first keeps a picture picked in an earlier dialog from being saved
     * onto this card. Tapping the image starts a pick with request code 1, which onActivityResult
     * sends to parseBitmap.
     */
    private void showCardDialog(final ImageCard storedImage, final int position) {
        pendingBitmap = null;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_card_selected, null, true);
        imageView = (ImageView) v.findViewById(R.id.iv);
        imageView.setImageBitmap(storedImage.loadBitmap(getActivity()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BitmapUtils2.pickImage(CardDeckFragment2.this, 1);
            }
        });
        final EditTextPro title = (EditTextPro) v.findViewById(R.id.etp_title);
        title.setHint(getResources().getString(R.string.hint_title));
        title.setMaxLines(1);
        title.setSingleLine(true);
        title.setMaxCharacters(titleMaxLength);
        // Saved text is filled in only when it is not blank after trimming, so the hint shows
        // otherwise.
        if (storedImage.getCardTitle() != null && storedImage.getCardTitle().trim().length() > zeroValue) {
            title.setText(storedImage.getCardTitle());
        }
        final EditTextPro description = (EditTextPro) v.findViewById(R.id.etp_description);
        description.setHint(getResources().getString(R.string.hint_description));
        description.setMaxLines(2);
        description.setMaxCharacters(descriptionMaxLength);
        if (storedImage.getCardDescription() != null && storedImage.getCardDescription().trim().length() > zeroValue) {
            description.setText(storedImage.getCardDescription());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mTitle = title.getText();
                String mDescription = description.getText();
                storedImage.setCardTitle(mTitle);
                storedImage.setCardDescription(mDescription);
                // An id above zero counts as success. Only then is the pending picture written
                // over the card's existing file and the grid refreshed.
                long id = storedImage.saveToDatabase(GameDatabase.getInstance(getActivity()).getWritableDatabase());
                int message;
                if (id > zeroValue) {
                    message = R.string.Saved;
                    if (pendingBitmap != null) {
                        BitmapUtils.saveBitmap(pendingBitmap, BitmapUtils.getImageFile(getActivity(), storedImage.getFileName()));
                        pendingBitmap = null;
                    }
                    getCardAdapter().notifyDataSetChanged();
                } else {
                    message = R.string.error_has_occurred;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If delete2 succeeds, an available card's quantity leaves the total, the count
                // drops by one, and the adapter entry at the position given when the dialog opened
                // is removed. If it fails, nothing changes and an error toast shows.
                if (storedImage.delete2(getActivity())) {
                    if (storedImage.isAvailable()) {
                        cardLimits.addToCurrent(-storedImage.getQuantityInGame());
                        storedImagesListener.onIndexSelected(cardLimits.getCurrent());
                    }

                    cardLimits.addToCount(-unitValue);
                    getCardAdapter().removeCard(position);
                    getCardAdapter().notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tupu", "result code: " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // Code 0 comes from pickCardImage and imports a new card; code 1 comes from the dialog
            // image and replaces that card's picture.
            if (requestCode == 0) {
                importImage(data.getData());
            } else if (requestCode == 1) {
                final Uri uri = data.getData();
                parseBitmap(uri);
            }
        }
    }

    /**
     * Follows the same ad, delay and progress steps as importImage, but the decoded picture is
     * only previewed and kept as pending. No file or database row changes until Save is pressed.
     */
    private void parseBitmap(final Uri uri) {
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            boolean adEnabled = AdManager.isInterstitialAvailable(adManager);

            @Override
            protected Bitmap doInBackground(Void... params) {
                delayIfNeeded(adEnabled);

                return decodeImage(uri);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                onPendingBitmapLoaded(result);
            }

            @Override
            protected void onPreExecute() {
                showProgress(adEnabled ? R.string.Loading_ad_and_image : R.string.Loading_image_);

                if (adEnabled) {
                    adManager.showInterstitialAfterDelay(adDelayMillis);
                }
            }

            protected void onPendingBitmapLoaded(Bitmap result) {
                progressDialog.dismiss();

                pendingBitmap = result;

                imageView.setImageBitmap(pendingBitmap);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the picker with code 0 only when the card count is below its limit and storage
     * permission is held. A missing permission is requested, and onRequestPermissionsResult calls
     * back here once it is granted. A null Counter or a full count shows the premium dialog
     * instead.
     */
    public void pickCardImage() {
        if (cardLimits != null && cardLimits.isCountBelowLimit()) {
            if (checkStoragePermission()) {
                Log.d("tupu", "hola");
                BitmapUtils2.pickImage(this, 0);
            }
        } else {
            dialog = context_showInventoryDialog();
        }
    }

    /**
     * Shows the premium purchase dialog and returns it; callers store it in the dialog field, and
     * onPurchase dismisses it through that field after passing the purchase result to the host.
     */
    private AlertDialog context_showInventoryDialog() {
        return AdUtils.buildPremiumDialog(getActivity(), ((BaseActivity) getActivity()).getInventory(), new AdUtils.InventoryCallback() {
            @Override
            public void onPurchase(Object result) {
                premiumListener.onValueChanged(result);

                dialog.dismiss();
            }
        }).show();
    }

    // method to check if we have the permission to pick file from gallery
    private boolean checkStoragePermission() {
        // False means the permission was requested just now, so the caller must not open the
        // picker yet.
        boolean result = true;

        int permissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in checkStoragePermission.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickCardImage();
                } else {
                    Toast.makeText(getActivity(), R.string.Permission_is_required, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    public CardListAdapter getCardAdapter() {
        return (CardListAdapter) getRecyclerView().getAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        if (context instanceof IndexListener) {
            storedImagesListener = (IndexListener) context;
        } else {
            throw new ClassCastException("Activity does not implement OnStoredImagesControllerModification");
        }

        if(context instanceof ValueListener){
            premiumListener = (ValueListener) context;
        } else {
            throw new ClassCastException("Activity does not implement OnPremiumListener");
        }

        if (context instanceof FragmentListener) {
            fragmentListener = (FragmentListener) context;
        } else {
            throw new ClassCastException("Activity does not implement onFragmentLoadedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // updateLimits tests storedImagesListener for null, but the tap and task callbacks use the
        // listeners without a check.
        storedImagesListener = null;
        premiumListener = null;
        fragmentListener = null;
    }

    /**
     * If isDeckFull returns true the game launches. Otherwise a positive total opens the premium
     * dialog, and a total of zero only shows a toast.
     */
    public void startGame() {
        if (isDeckFull()) {
            launchGame();
        } else {
            if (cardLimits.getCurrent() > zeroValue) {
                dialog = context_showInventoryDialog();
            } else {
                Toast.makeText(getContext(), R.string.You_need_cards_to_play_, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every card is saved first, because onTapStart and onTapEnd change quantities only in memory.
     */
    private void launchGame() {
        GameDatabase dbHelper = GameDatabase.getInstance(getActivity());

        for (ImageCard fixedCard : getCardAdapter().getCards()) {
            fixedCard.saveToDatabase(dbHelper.getWritableDatabase());
        }

        Intent i = new Intent(getActivity(), CreaTusCartasGame.class);
        startActivity(i);
    }

    /**
     * The host is told the premium state even before cardLimits exists. Premium lifts both the
     * quantity limit and the count limit to Integer.MAX_VALUE; otherwise both stay at 20. The
     * total is then reported again.
     */
    public void updateLimits() {
        boolean premium = AdUtils.isPremium(getActivity());
        premiumListener.onToggled(premium);
        if (cardLimits != null) {
            cardLimits.setLimit(premium ? Integer.MAX_VALUE : 20);
            cardLimits.setCountLimit(premium ? Integer.MAX_VALUE : 20);
            if (storedImagesListener != null) {
                storedImagesListener.onIndexSelected(cardLimits.getCurrent());
            }
        }
    }

    /**
     * Replaces the progressDialog field each time. A message id of 0 falls back to
     * R.string.loading, and the dialog cannot be cancelled, so the user waits until the task
     * dismisses it.
     */
    public void showProgress(int messageID) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(
                messageID == 0 ? R.string.loading : messageID));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes a progress dialog still showing when the fragment is destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Blocks the calling thread, so it is only called from doInBackground. An interruption is
     * printed, and the work continues without the full delay.
     */
    private void delayIfNeeded(boolean adEnabled) {
        if (adEnabled) {
            try {
                Thread.sleep(adDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host this fragment is ready; fragmentListener was set in onAttach.
        fragmentListener.onFragmentSelected(this);
    }
}
