/*
 * Stand-in for the renamed build of an image library (no registry serves it): an ImageView that
 * shows its controller's image, a resource or a Uri; an http(s) image is fetched off the main
 * thread. Written from the app's calls only.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(c_2 controller) {
        this.controller = controller;
        final Uri uri = controller.request.uri;
        if (uri == null) {
            setImageResource(controller.request.resource);
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(uri.toString()).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    } catch (IOException ex) {
                        Log.w("SimpleDraweeView", "image not loaded: " + uri, ex);
                    }
                }
            }).start();
        } else {
            setImageURI(uri);
        }
    }
}
