/*
 * Draws its image through a mask shape read from an SVG raw resource and can export what it shows
 * as a Bitmap or as PNG bytes. downloadImage hands loading to Picasso. The inner AsyncTask can
 * instead fetch a URL on a worker thread, decode it, and set the result on the view it was built
 * with. getByteImage depends on getImageBitmap for its pixels.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import com.github.siyamed.shapeimageview.ShaderImageView;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;
import com.github.siyamed.shapeimageview.shader.SvgShader;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Same as NorrivoSkewedImage, except the mask comes from R.raw.skewed_image_svg_flipped.
 */
public class NorrivoSkewedImageFlipped extends ShaderImageView {

    public NorrivoSkewedImageFlipped(Context context) {

        super(context);
    }

    public NorrivoSkewedImageFlipped(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NorrivoSkewedImageFlipped(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected ShaderHelper createImageViewHelper() {
        // The base view calls this to get the helper that clips drawing to the SVG shape.
        return new SvgShader(R.raw.skewed_image_svg_flipped);
    }


    /**
     * Returns at once, because Picasso loads the URL in the background and sets the decoded image
     * on this view when it is ready.
     */
    public void downloadImage(String imageUrl){

        Picasso.get()
                .load(imageUrl)
                .into(this);
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs on it, which is why the view
     * is only touched in onPostExecute.
     */
    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        NorrivoSkewedImageFlipped norrivoSkewedImageFlipped;

        public ImageDownloader(NorrivoSkewedImageFlipped norrivoSkewedImageFlipped){

            this.norrivoSkewedImageFlipped = norrivoSkewedImageFlipped;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // Only the first URL passed to execute is used. An empty argument list would throw
            // ArrayIndexOutOfBoundsException.
            return download(strings[0]);
        }

        Bitmap download(String myurl){

            Log.d("SKEW", "download called");

            Bitmap bitmap = null;
            HttpURLConnection connection = null;

            Log.d("SKEW", myurl);

            try {

                URL url = new URL(myurl);

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream inputStream = connection.getInputStream();

                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int current = 0;

                // read returns -1 at end of stream, which ends the loop. Every other value is one
                // byte appended to the in-memory buffer.
                while ((current = bufferedInputStream.read()) != -1){

                    byteArrayOutputStream.write(current);
                }

                final byte[] imageArray = byteArrayOutputStream.toByteArray();

                Log.d("SKEW", String.valueOf(imageArray.length));

                // Past 1048576 bytes the decode keeps every second pixel in each direction. For
                // example, 3000x2000 decodes to 1500x1000, using a quarter of the memory.
                if (imageArray.length > 1048576){

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length, options);
                }
                else bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);

                inputStream.close();

            }
            catch (Exception e){
                Log.d("SKEW", e.getMessage());
            }
            finally {
                if (connection != null){
                    // Disconnect sits in finally so the connection closes even after an exception.
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            Log.d("SKEW", "postExecute called");

            if (bitmap != null){

                norrivoSkewedImageFlipped.setImageBitmap(bitmap);
            }

            else Log.d("SKEW", "bitmap is null");

        }
    }

    public Bitmap getImageBitmap(){

        Bitmap bitmap;

        try {
            // Fast path: the bitmap held by a BitmapDrawable is returned as it is.
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            return bitmap;

        } catch (ClassCastException | NullPointerException e){
            // With no drawable yet there is nothing to draw: a blank 1x1 bitmap.
            if (getDrawable() == null) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            // Other drawables are rendered onto a new ARGB_8888 bitmap sized from their intrinsic
            // size. Sides that are not positive are raised to 1, so createBitmap gets a valid
            // size.
            int width = getDrawable().getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = getDrawable().getIntrinsicHeight();
            height = height > 0 ? height : 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            getDrawable().draw(canvas);

            return bitmap;
        }

    }

    public byte[] getByteImage(){

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Each call re-encodes the current image as PNG. With no drawable, the result is a 1x1
        // transparent image.
        getImageBitmap().compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();

    }

}
