/*
 * Small static helpers used by the game screens: dialogs, keyboard control, input checks, unit and
 * text conversion, reading a stored list, view styling, and text or e-mail sharing through the
 * system chooser. Every method takes what it needs as arguments and keeps no state between calls.
 * Several methods cast the given Context to Activity, so those need an Activity.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

/** Helpers shared by the game screens. */
public class AppUtils {

    /** Player avatars, indexed by the position picked in the avatar grid (ImageAdapter). */
    public static final Integer[] challengeImages = ImageAdapter.imageIds;

    /** One picture per drink level, level 1 first. */
    public static final int[] momImages = {R.drawable.mom01, R.drawable.mom02, R.drawable.mom03,
            R.drawable.mom04, R.drawable.mom05};

    /** A dialog with no title and a see-through window around the given layout. */
    public static Dialog createTransparentDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before content is set, or Android throws, so this call
        // has to stay above setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        // Replaces the default window background, so only the layout's own drawing shows around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Same no-title, see-through window as createTransparentDialog, but holding only a spinner.
     */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back and outside taps cannot close it, so the caller must call dismiss when the work
        // ends.
        dialog.setCancelable(false);
        return dialog;
    }

    /** Usage events go to the log; the app has no analytics service. */
    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        // String concatenation prints "null" for any missing part, so a null label or value still
        // logs.
        Log.d("trackEvent", category + " / " + action + " / " + label + " / " + value);
    }

    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; the mode keeps the
     * keyboard hidden when the window first gets focus.
     */
    public static void hideKeyboardOnStart(Context context) {
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus comes first because the input method shows only for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboardOnOpen(Dialog dialog) {
        // The keyboard opens whenever this dialog's window gets focus, with no separate call
        // needed.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static boolean isBlank(EditText editText) {
        // Whitespace-only text counts as blank, so "   " returns true.
        return editText.getText().toString().trim().isEmpty();
    }

    public static boolean isSdkAbove(int sdk) {
        // Inclusive: isSdkAbove(21) is true on API 21 itself.
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isSpanishLanguage() {
        // Only the language is compared, so es-ES and es-MX both return true.
        return "es".equals(Locale.getDefault().getLanguage());
    }

    /** True when the text is a whole number written in the given radix. */
    public static boolean isValidNumber(String text, int radix) {
        if (text == null || text.isEmpty()) return false;
        for (int i = 0; i < text.length(); i++) {
            // A leading minus is skipped only when more characters follow: "-" alone fails the
            // digit test, "1-2" and "+5" fail, and "-1f" passes in radix 16. No length limit
            // applies, so a passing text may not fit in an int.
            if (i == 0 && text.charAt(i) == '-' && text.length() > 1) continue;
            if (Character.digit(text.charAt(i), radix) < 0) return false;
        }
        return true;
    }

    public static float dpToPx(Context context, int dp) {
        // Uses the screen density, so 3 dp gives 6.0 px at density 2.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Straight quotes become typographic ones, so a text never closes a quoted value. */
    public static String escapeQuotes(String text) {
        // For example it's becomes it’s and "a" ends with ” instead of a straight quote.
        return text.replace('\'', '\u2019').replace('"', '\u201D');
    }

    public static String capitalize(String text) {
        // Null and "" are returned unchanged.
        if (TextUtils.isEmpty(text)) return text;
        // Only the first character changes, using the default locale: "hola mundo" becomes "Hola
        // mundo".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** Reads a list stored as KEY_size and KEY_0..KEY_n-1; an empty array when there is none. */
    public static String[] loadStringArray(String prefsName, String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing size key gives 0, so the result is an empty array, never null.
        String[] array = new String[prefs.getInt(key + "_size", 0)];
        for (int i = 0; i < array.length; i++) {
            // For key "names" with names_size = 2 this reads names_0 and names_1; an index with no
            // stored string leaves a null entry.
            array[i] = prefs.getString(key + "_" + i, null);
        }
        return array;
    }

    /** An outline in strokeColor around text that fades from the given colour to white. */
    public static void applyGradientStroke(Context context, StrokeTextView textView, int strokeColor, int colorRes) {
        textView.setStrokeColor(strokeColor);
        // 3 dp is converted to pixels and truncated to an int.
        textView.setStrokeWidth((int) dpToPx(context, 3));
        // The gradient runs top to bottom over one text height, from the colour to white; CLAMP
        // keeps the end colours past that span.
        textView.getPaint().setShader(new LinearGradient(0, 0, 0, textView.getTextSize(),
                ContextCompat.getColor(context, colorRes), android.graphics.Color.WHITE, Shader.TileMode.CLAMP));
    }

    public static void tintImage(Context context, int colorRes, ImageView imageView) {
        // The single-colour filter paints every opaque pixel in the colour, keeping only the
        // image's shape.
        imageView.setColorFilter(ContextCompat.getColor(context, colorRes));
    }

    public static void setGrayscale(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns every pixel grey.
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces any input filters already set on the field.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void keepScreenOn(Context context) {
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Tells the user that the data could not be read and closes the screen. */
    public static void showErrorAndFinish(Context context) {
        Toast.makeText(context, R.string.error_loading_data, Toast.LENGTH_LONG).show();
        ((Activity) context).finish();
    }

    /** Asks whether to send the user's own texts by e-mail, so that they may join the game. */
    public static void showCustomSubmitDialog(final Context context, final ArrayList<String> items,
                                              int messageRes, final int titleRes, final int shareRes) {
        // Cancel only closes the dialog; OK builds the e-mail.
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // This type makes the chooser offer e-mail apps.
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(titleRes));
                        // titleRes also serves as the subject; the body is the share text, a blank
                        // line, then one item per line.
                        intent.putExtra(Intent.EXTRA_TEXT, context.getString(shareRes) + "\n\n" + TextUtils.join("\n", items));
                        context.startActivity(Intent.createChooser(intent, null));
                    }
                })
                .show();
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareVideoMessage(Context context, String name, String url) {
        // Name on the first line and URL on the second.
        shareText(context, name + "\n" + url);
    }

    public static void shareAppMessage(Context context, String name, String text) {
        shareText(context, name + "\n" + text);
    }
}
