/*
 * Loads 50x50 Facebook profile pictures into ImageViews through one shared instance with an
 * in-memory bitmap cache. loadImage records which Facebook id each view last asked for and shows a
 * cached bitmap at once, or a default drawable while the Facebook SDK downloads one. The download
 * callback caches the bitmap and sets it only if the view still wants that id.
 */
package com.braretec.calcettomanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.LoggingBehavior;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.internal.Logger;
import com.braretec.calcettomanager.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class FacebookImageLoader {

    private static FacebookImageLoader _instance;
    private Context currentContext;
    private MemoryCache memoryCache = new MemoryCache();
    /**
     * Maps each view to the last id requested for it; weak keys let discarded views drop out of
     * the map.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final int idImgDefault = R.drawable.img_player_small;

    /**
     * Created lazily without synchronization; the first caller's context is kept and later
     * contexts are ignored.
     */
    public static FacebookImageLoader getInstance(Context context){
        if (_instance == null){
            _instance = new FacebookImageLoader(context);
        }
        return _instance;
    }

    private FacebookImageLoader(Context context){
        this.currentContext = context;
    }

    /**
     * The view is recorded first, so a download still running for the view's previous id no longer
     * matches and is not shown. A null or empty id shows only the default image.
     */
    public void loadImage(String facebookID, ImageView imageView){
        imageViews.put(imageView, facebookID);
        Bitmap bitmap = memoryCache.get(facebookID);
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
        }else{
            imageView.setImageResource(idImgDefault);
            if(facebookID != null && !facebookID.isEmpty()){
                downloadImage(facebookID, imageView);
            }
        }
    }

    private void downloadImage(String facebookID, ImageView imageView){
        try {
            final String currentFacebookID = facebookID;
            final ImageView currentImageView = imageView;

            Uri uri = ImageRequest.getProfilePictureUri(facebookID, 50, 50);
            ImageRequest request = new ImageRequest.Builder(currentContext, uri)
                    .setAllowCachedRedirects(true)
                    .setCallerTag(this)
                    .setCallback(new ImageRequest.Callback() {
                        @Override
                        public void onCompleted(ImageResponse response) {
                            processResponse(response);
                        }

                        private void processResponse(ImageResponse response) {
                            Bitmap responseImage = response.getBitmap();
                            Exception error = response.getError();

                            if (error == null && responseImage != null) {
                                // The bitmap is cached even when the view has moved on, so a later
                                // request for this id is served from memory.
                                memoryCache.put(currentFacebookID, responseImage);
                                // La view potrebbe essere stata riassegnata a un altro utente nel frattempo
                                String fbIdView = imageViews.get(currentImageView);
                                if(fbIdView.equals(currentFacebookID)){
                                    currentImageView.setImageBitmap(responseImage);
                                }
                            }
                        }
                    })
                    .build();
            ImageDownloader.downloadAsync(request);
        } catch (Exception e) {
            // Errors while building or starting the request are logged and the view keeps the
            // default image.
            Logger.log(LoggingBehavior.REQUESTS, Log.ERROR, "FacebookImageLoader", e.toString());
        }
    }

}
