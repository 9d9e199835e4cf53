/*
 * Extends a third-party circular image view with ways to load an image and read it back. The
 * public downloadImage overloads delegate to Picasso, optionally with a placeholder resource and a
 * completion callback. getImageBitmap returns the current drawable as a bitmap, and getByteImage
 * encodes that bitmap as PNG bytes. The inner ImageDownloader task offers a separate download over
 * HttpURLConnection that decodes on a background thread and sets the bitmap on the view
 * afterwards.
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

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NorrivoCircleImageView extends CircularImageView {
    private static final String TAG = "NorrivoCircleImageView";
    int tryCount = 0;
    public NorrivoCircleImageView(Context context) {
        super(context);
    }

    public NorrivoCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorrivoCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * doInBackground fetches urls[0], the first argument to execute, and onPostExecute sets the
     * result on the held view on the main thread.
     */
    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
        NorrivoCircleImageView norrivoCircleImageView;
        public ImageDownloader(NorrivoCircleImageView norrivoCircleImageView) {
            this.norrivoCircleImageView = norrivoCircleImageView;
        }
        protected Bitmap doInBackground(String... urls) {
            return download(urls[0]);
        }

        protected void onPostExecute(Bitmap bmp) {
            norrivoCircleImageView.setImageBitmap(bmp);
        }

        /**
         * Reads the whole response into memory one byte at a time before decoding it. Any
         * exception is logged and leaves the result null, including the one getInputStream throws
         * for an HTTP error status. A null result also comes back when the bytes don't decode.
         */
        Bitmap download(String url){
            Log.d("SKEW", "download called");
            Log.d("SKEW",url);
            Bitmap bmp = null;
            HttpURLConnection connection = null;
            try{
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setInstanceFollowRedirects(true);
                connection.connect();
                InputStream is = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int current = 0;
                while((current = bis.read()) != -1){
                    baos.write(current);
                }
                byte[] imgData = baos.toByteArray();
                Log.d("SKEW", String.valueOf(imgData.length));
                // downsample images larger than 1 MB
                if(imgData.length>1024*1024){
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // inSampleSize 2 halves width and height, about a quarter of the memory; e.g.
                    // a 2000x1500 image whose data exceeds 1 MB decodes to 1000x750.
                    opt.inSampleSize = 2;
                    bmp = BitmapFactory.decodeByteArray(imgData,0,imgData.length,opt);
                }else{
                    bmp = BitmapFactory.decodeByteArray(imgData,0,imgData.length);
                }
                is.close();
            }catch (Exception e){
                Log.d("SKEW",e.toString());
            } finally {
                // The connection is released here whether the download succeeded or threw.
                if (connection != null) connection.disconnect();
            }
            return bmp;
        }
    }
    /**
     * A null drawable casts without error but then throws on getBitmap, so it reaches the same
     * catch as a drawable that is not a BitmapDrawable.
     */
    public Bitmap getImageBitmap() {
        Bitmap bitmap;
        try {
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        } catch (ClassCastException | NullPointerException e) {
            // With no drawable yet there is nothing to draw: a blank 1x1 bitmap.
            if (getDrawable() == null) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            int width = getDrawable().getIntrinsicWidth();
            // Drawables such as plain colors report -1 as intrinsic size; clamping to 1 keeps
            // createBitmap from throwing on a size of zero or less.
            width = width > 0 ? width : 1;
            int height = getDrawable().getIntrinsicHeight();
            height = height > 0 ? height : 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            getDrawable().draw(canvas);
        }
        return bitmap;
    }

    public byte[] getByteImage(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 is ignored. With no drawable, this encodes a blank
        // 1x1 bitmap.
        getImageBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public void downloadImage(String url, int defaultImage){
        Picasso.get().load(url).placeholder(defaultImage).into(this);
    }

    public void downloadImage(String url, Callback callback){
        Picasso.get().load(url).into(this, callback);
    }

    public void downloadImage(String url, int defaultImage, Callback callback){
        Picasso.get().load(url).placeholder(defaultImage).into(this, callback);
    }

    public void downloadImage(String url){
        Picasso.get().load(url).into(this);
    }
}
