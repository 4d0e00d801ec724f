/*
 * Prepares per-action photos under the "images" folder of the app's external files directory. A
 * camera shot goes to the temporary file from getImageFile. processImageFile then downsamples it,
 * rotates it by its EXIF orientation, saves it as a JPEG at getImagePath and deletes the temporary
 * file. A gallery pick goes through loadAndSaveBitmap, which decodes the content Uri in a similar
 * way before saving. Saved files are named from the action's serial and number, so each action
 * keeps one image that a later save replaces.
 */
package it.cybenex.app.and.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import it.cybenex.app.and.model.ControlAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUtils {
    public static File getImageFile(Context context, ControlAction action) throws IOException {
        // The temp_ prefix keeps the raw capture apart from the final file; for example, serial S1
        // and number 3 give temp_S1_3.jpg beside S1_3.jpg.
        String fileName = "temp_" + action.getSerial() + "_" + action.getNumber();
        String dir = context.getExternalFilesDir(null) + "/images/";
        File imageDirectory = new File(dir);
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }
        return new File(dir + fileName + ".jpg");
    }

    /**
     * Returns the clockwise rotation for the file's EXIF orientation, or 0 when the tag is
     * missing, has another value or the file cannot be read.
     */
    private static int readOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return orientationToDegrees(orientation);
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Only builds the path; the folder is created by getImageFile and loadAndSaveBitmap, not here.
     */
    public static String getImagePath(Context context, ControlAction action) {
        String fileName = action.getSerial() + "_" + action.getNumber();
        String path = context.getExternalFilesDir(null) + "/images/";
        return (path + fileName + ".jpg");
    }

    public static Bitmap loadAndSaveBitmap(Context context, ContentResolver contentResolver, Uri uri, ControlAction action, int reqWidth, int reqHeight) {
        String dir = context.getExternalFilesDir(null) + "/images/";
        File imageDirectory = new File(dir);
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }
        Bitmap finalBitmap = null;
        try {
            finalBitmap = decodeSampledFromUri(context, contentResolver, uri, (float)reqWidth, (float)reqHeight);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null; // in caso di errore non facciamo salvataggio
        }
        // Content that does not decode gives no bitmap, and nothing is saved either.
        if (finalBitmap == null) {
            return null;
        }
        // A failed save is only logged inside saveBitmap, so the bitmap is returned even when no
        // file was written.
        saveBitmap(context, action, finalBitmap);
        return finalBitmap;
    }

    public static Bitmap decodeBitmapFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    private static Matrix getRotationMatrix(Context context, File imgFile) {
        int rotationInDegrees = readOrientation(imgFile.getAbsolutePath());
        Matrix matrix = null;
        if (rotationInDegrees != 0) {
            matrix = new Matrix();
            matrix.preRotate(rotationInDegrees);
        }
        return matrix;
    }

    /**
     * Any earlier image is deleted first so the new JPEG at quality 90 replaces it; errors are
     * logged and never passed to the caller.
     */
    private static void saveBitmap(Context context, ControlAction action, Bitmap bitmap) {
        try {
            String pathFile = getImagePath(context, action);
            File file = new File(pathFile);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compresse et corrige l'orientation d'une photo
     * @param imgFile: fichier a compresser et corriger
     */
    public static Bitmap processImageFile(Context context, ControlAction action, File imgFile, int reqWidth, int reqHeight) {
        // Large targets are halved first; for example, 4000 by 3000 becomes 2000 by 1500, while
        // 3000 by 3000 stays as it is.
        if (reqWidth > 3000 || reqHeight > 3000) {
            reqWidth /= 2;
            reqHeight /= 2;
        }
        Bitmap bmpPic = decodeSampled(imgFile, (float)reqWidth, (float)reqHeight);
        Matrix matrix = getRotationMatrix(context, imgFile);
        if (matrix != null) {
            Bitmap newBmp = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(), bmpPic.getHeight(), matrix, true);
            bmpPic.recycle();
            bmpPic = newBmp;
        }
        saveBitmap(context, action, bmpPic);
        // and delete picture captured
        imgFile.delete();
        return bmpPic;
    }

    private static Bitmap decodeSampled(File imgFile, float reqWidth, float reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

        int inSampleSize = 1;
        // Doubles the sample size while both scaled sides still exceed their targets, with width
        // compared against reqHeight and height against reqWidth. For a 4000x3000 file with
        // targets of 1000: 4000 and 3000 exceed, giving 2; 2000 and 1500 exceed, giving 4; 1000
        // does not, so it stops at 4 and decodes 1000x750.
        while (reqHeight < options.outWidth / inSampleSize && reqWidth < options.outHeight / inSampleSize) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
    }

    private static Bitmap decodeSampledFromUri(Context context, ContentResolver contentResolver, Uri uri, float reqWidth, float reqHeight) throws IOException {
        InputStream imageStream = contentResolver.openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);

        int inSampleSize = 1;
        // Checks the next halving before taking it. With the same 4000x3000 and targets of 1000:
        // 2000 and 1500 exceed, giving 2; 4000/4 = 1000 does not, so it stops at 2 and decodes
        // 2000x1500.
        while (reqHeight < options.outWidth / (inSampleSize * 2) && reqWidth < options.outHeight / (inSampleSize * 2)) {
            inSampleSize *= 2;
        }

        // The bounds pass consumes the stream, so it is closed and the Uri is opened again for the
        // real decode.
        imageStream.close();
        // re-init for real input
        imageStream = contentResolver.openInputStream(uri);
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        // Now do matrix stuff
        Matrix matrix = getRotationMatrix(context, new File(uri.getPath()));
        if (matrix == null) {
            // fall back to the orientation of the file behind the content uri
            try {
                String[] projection = {MediaStore.Images.Media.DATA};
                // loadInBackground runs the query on the calling thread. Any failure, such as a
                // missing DATA column, an empty cursor or an unreadable file, is logged and leaves
                // no rotation.
                Cursor c = new CursorLoader(context, uri, projection, null, null, null).loadInBackground();

                int cIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                c.moveToFirst();
                String data = c.getString(cIndex);
                c.close();
                if (data != null) {
                    ExifInterface exif = new ExifInterface(data);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotation = orientationToDegrees(orientation);
                    matrix = new Matrix();
                    matrix.preRotate(rotation);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // and return bitmap
        Bitmap bmpPic = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        if (matrix == null || bmpPic == null) {
            return bmpPic;
        }
        Bitmap newBmp = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(), bmpPic.getHeight(), matrix, true);
        return newBmp;
    }


    /**
     * Mirrored and transposed EXIF values map to 0, so only plain 90, 180 and 270 degree rotations
     * are corrected.
     */
    private static int orientationToDegrees(int orientation) {
        int degrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        return degrees;
    }

}
