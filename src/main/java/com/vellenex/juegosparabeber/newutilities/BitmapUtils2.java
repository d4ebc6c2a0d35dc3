/*
 * Resource look-ups by name, drawable tinting, checkbox colours, touch blocking, view snapshots,
 * image sharing through a cached file, image picking, YouTube thumbnail URLs and accent stripping.
 * The by-name getters go through findId and return null when it gives 0. Sharing draws a view into
 * a bitmap, writes it to one fixed file in the cache, and sends a FileProvider Uri with read
 * permission to the chooser.
 */
package com.vellenex.juegosparabeber.newutilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

/**
 * Drawing, sharing and look-ups of resources by name. The by-name look-ups return null when the
 * resource does not exist.
 */
public class BitmapUtils2 {

    private static int findId(Context context, String resName, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists; the callers use
        // that 0 as the not-found signal.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    public static String getString(Context context, String resName) {
        int id = findId(context, resName, "string");
        return id == 0 ? null : context.getString(id);
    }

    public static CharSequence getText(Context context, String resName) {
        int id = findId(context, resName, "string");
        return id == 0 ? null : context.getText(id);
    }

    public static String[] getStringArray(Context context, String resName) {
        int id = findId(context, resName, "array");
        return id == 0 ? null : context.getResources().getStringArray(id);
    }

    public static int[] getIntArray(Context context, String resName) {
        int id = findId(context, resName, "array");
        return id == 0 ? null : context.getResources().getIntArray(id);
    }

    public static Drawable loadDrawable(Context context, String resName) {
        int id = findId(context, resName, "drawable");
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate comes first so the tint does not spread to other drawables that share the same
        // loaded state.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static void setCheckBoxColors(AppCompatCheckBox checkBox, int uncheckedColor, int checkedColor) {
        // A negative attribute means "not checked". Android uses the first matching state set, so
        // the unchecked colour pairs with the first entry and the checked colour with the second.
        int[][] states = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, new int[]{uncheckedColor, checkedColor}));
    }

    /** While loading, the screen ignores touches. */
    public static void setLoading(Activity activity, boolean loading) {
        // A null activity is ignored, so callers may pass a detached fragment's activity.
        if (activity == null) return;
        if (loading) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static Bitmap getBitmapFromView(View view) {
        // Bitmap.createBitmap throws for a width or height of 0, as in a view not yet laid out, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the view's picture to the cache and returns a Uri that other apps may read. */
    public static Uri createCardUri(View view) {
        return saveToCache(view.getContext(), getBitmapFromView(view));
    }

    private static Uri saveToCache(Context context, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), "shared");
        // The mkdirs result is ignored; a folder that already exists is fine.
        dir.mkdirs();
        // The file name never changes, so each save overwrites the previous picture.
        File file = new File(dir, "card.png");
        // A false result from BitmapUtils.saveBitmap becomes an IllegalStateException naming the
        // file.
        if (!BitmapUtils.saveBitmap(bitmap, file)) throw new IllegalStateException("not saved: " + file);
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException when no provider with that authority covers the file.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void shareImage(Uri uri, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content Uri without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareBitmap(Bitmap bitmap, Activity activity) {
        shareImage(saveToCache(activity, bitmap), activity);
    }

    /** The picked image comes back to the fragment's onActivityResult with this request code. */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The still image of a YouTube video: watch?v=ID or youtu.be/ID. */
    public static String getYoutubeThumbnailUrl(String videoUrl) {
        Uri uri = Uri.parse(videoUrl);
        String id = uri.getQueryParameter("v");
        if (id == null) id = uri.getLastPathSegment();
        return "https://img.youtube.com/vi/" + id + "/0.jpg";
    }

    /**
     * The two strings line up position by position: each accented vowel maps to the plain letter
     * at the same index in PLAIN.
     */
    private static final String ACCENTED = "áàäâÁÀÄÂéèëêÉÈËÊíìïîÍÌÏÎóòöôÓÒÖÔúùüûÚÙÜÛ";
    private static final String PLAIN = "aaaaAAAAeeeeEEEEiiiiIIIIooooOOOOuuuuUUUU";

    /** Accented vowels become plain ones; other letters (ñ too) stay. */
    public static String stripAccent(String text) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            // For "Canción", 'ó' is at index 24 in ACCENTED and PLAIN holds 'o' there, giving
            // "Cancion"; a character not found (k = -1) stays.
            int k = ACCENTED.indexOf(sb.charAt(i));
            if (k >= 0) sb.setCharAt(i, PLAIN.charAt(k));
        }
        return sb.toString();
    }
}
