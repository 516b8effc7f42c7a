/*
 * Decodes an image file into a Bitmap of a requested height, keeping the aspect ratio and applying
 * the EXIF rotation. loadScaledBitmap runs three steps that share fields: readExifRotation sets
 * rotationDegrees, measureTargetSize sets mWidth and mHeight from the file bounds, and
 * decodeSampledBitmap reads them. decodeSampledBitmap subsamples by powers of two and then scales
 * and rotates with a Matrix.
 */
package com.zennolix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片加载处理
 * <p>
 */

public class BitmapLoader {

    private Context context;
    float rotationDegrees = 0;
    private int mWidth;
    private int mHeight;

    public BitmapLoader(Context context) {

        this.context = context;
    }

    /**
     * targetHeight becomes the height, and the width follows the aspect ratio. The rotation
     * has to be read first because decodeSampledBitmap reads the rotationDegrees field.
     */
    public Bitmap loadScaledBitmap(String imagePath, int targetHeight) {

        // pre-fetch rotation
        rotationDegrees = readExifRotation(imagePath);

        // figure out target size
        measureTargetSize(imagePath, targetHeight);

        // do the actual decoding
        return decodeSampledBitmap(imagePath, mWidth, mHeight);
    }


    /**
     * Reads the bounds only. For example, a 4000x3000 file with targetHeight 600 gives a ratio of
     * 1.333, so mWidth is 800 and mHeight is 600.
     */
    private void measureTargetSize(String imagePath, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float aspectRatio = (float) options.outWidth / options.outHeight;
        mWidth = (int) (aspectRatio * targetHeight);
        mHeight = targetHeight;
    }


    private Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        Bitmap scaled = null;
        try {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            int inSampleSize = 1;
            // Halves while half the width is still above reqWidth. With 4000 and 800: 2000 (size
            // 2), then 1000 (size 4), and 500 stops the loop. That gives inSampleSize 4 and
            // 1000x750, then scales of 800/1000 = 0.8 and 600/750 = 0.8.
            while (imageWidth / 2 > reqWidth) {
                imageWidth /= 2;
                imageHeight /= 2;
                inSampleSize *= 2;
            }
            float desiredScale = (float) reqWidth / imageWidth;
            float desiredScaleY = (float) reqHeight / imageHeight;

            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            // inScaled false stops density scaling, so only the sample size sets the decoded size.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            FileInputStream imageStream = new FileInputStream(imagePath);
            Bitmap mSampledBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();

            if (null == mSampledBitmap)
                return null;

            Matrix matrix = new Matrix();
            matrix.postScale(desiredScale, desiredScaleY);
            // Rotation comes after scaling, so at 90 or 270 degrees the result has width and
            // height swapped compared with mWidth and mHeight.
            matrix.postRotate(rotationDegrees);

            return Bitmap.createBitmap(mSampledBitmap, 0, 0, mSampledBitmap.getWidth(), mSampledBitmap.getHeight(), matrix, true);


        } catch (FileNotFoundException e) {
            // A missing file shows a toast, and the method returns null.
            Toast.makeText(context, "xxxxxxxxxxxxxx", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaled;
    }

    /**
     * Any other orientation value, flips included, and any read error give 0.
     */
    private float readExifRotation(String imagePath) {
        float mRotation = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                mRotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                mRotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                mRotation = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mRotation;
    }

}
