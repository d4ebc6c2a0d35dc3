package com.vellenex.juegosparabeber.newutilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class will offer its utility functions through static methods only
 */
public class BitmapUtils {

    /**
     * Resizes Bitmap while keeping its ratio. The larger dimension (width or height) of the
     * resultant bitmap equals {@code minDim}.
     * @param originalBitmap the source Bitmap
     * @param minDim the size of the larger dimension
     * @return a scaled version of the original bitmap
     */
    public static Bitmap resizeBitmap(final Bitmap originalBitmap, int minDim){
        // Example: 2000x1000 with minDim 500 gives ratio 2 and a 500x250 result; 1000x2000 gives
        // 250x500.
        float ratio = (float)originalBitmap.getWidth()/(float)originalBitmap.getHeight();
        int scaledWidth, scaledHeight;
        // A square image (ratio 1) takes the else branch and becomes minDim by minDim.
        if(ratio > 1){
            scaledWidth = minDim;
            scaledHeight = (int)(scaledWidth/ratio);
        }else{
            scaledWidth = (int)(ratio*minDim);
            scaledHeight = minDim;
        }

        return Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * Checks if a File is a valid image or not.
     * @param file a File object that may or may not be a valid image
     * @return whether it corresponds to a valid image or not (true: the image is acceptable;
     * false: the image is not an image or cannot be determined because of a missing file or
     * any other reason)
     */
    public static boolean isValidImage(File file){
        // Decode image size
        BitmapFactory.Options imageOnlyOptions = new BitmapFactory.Options();
        imageOnlyOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), imageOnlyOptions);
        // We check for a failure
        return !(imageOnlyOptions.outWidth == -1 || imageOnlyOptions.outHeight == -1);
    }

    /**
     * Calculates a sample size aligned to a power of 2 based on the {@code targetWidth}
     * and {@code targetHeight}.
     * @param options a BitmapFactory.Option instance pre-loaded with a decodeFile() call with
     * {@code inJustDecodeBounds} set to true(only width and height values are filled in)
     * @param targetWidth the bitmap width that is expected to be actually usd
     * @param targetHeight the bitmap height that is expected to be actually used
     * @return a sample size aligned to a power of 2
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with target 1000x750 gives halves 2000x1500; the loop reaches
        // 2, then stops at 4, returning 2.
        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= targetHeight
                    && (halfWidth / inSampleSize) >= targetWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap loadScaledBitmap(final Context c, final Uri src,
                                          final int screenWidth, final int screenHeight) {
        InputStream inputStream = null;
        try {
            // The stream is opened a second time below because the bounds pass has used up the
            // first one.
            inputStream = c.getContentResolver().openInputStream(src);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only reads the dimensions; no pixel memory is allocated.
        BitmapFactory.decodeStream(inputStream, null, options);
        closeQuietly(inputStream);
        // The sample size keeps the decoded image at least as large as the screen before the exact
        // resize.
        options.inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
        options.inJustDecodeBounds = false;
        try {
            inputStream = c.getContentResolver().openInputStream(src);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmapRaw = BitmapFactory.decodeStream(inputStream, null, options);
        closeQuietly(inputStream);
        // A source that can't be opened or decoded gives null, which the callers report.
        if (bitmapRaw == null) return null;
        // The longer side ends up equal to the larger screen dimension.
        return BitmapUtils.resizeBitmap(bitmapRaw, Math.max(screenHeight, screenWidth));
    }

    public static void closeQuietly(Closeable in) {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException ignored) {}
    }


    /**
     * Saves a {@code bitmap} into a File specified by the {@code outFile} {@link File} input.
     * @param bitmap an instance of the {@code Bitmap} class to be saved as an image
     * @param outFile the {@link File} location to place the compressed image
     * @return whether the bitmap was successfully saved
     */
    public static boolean saveBitmap(Bitmap bitmap, File outFile){
        boolean saved = false;
        //save the resulting bitmap, replacing the existing file if any.
        try {
            FileOutputStream fos = new FileOutputStream(outFile);
            // Saves as JPEG at quality 50 and overwrites any existing file.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();
        }
        catch (IOException ignored) {}

        return saved;
    }

    public static File getImageFile(Context context, String imageName){
        // Images are stored in the app's private files directory, under the ImageDeckImages
        // folder.
        String pathImages = context.getFilesDir().getAbsolutePath()+File.separator + "ImageDeckImages/";
        File folder = new File(pathImages);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, imageName);
    }

}
