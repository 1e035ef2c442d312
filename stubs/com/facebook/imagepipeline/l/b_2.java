/*
 * Stand-in for the renamed build of an image library (no registry serves it): builds an image
 * request for a resource or a Uri; a() gives the request. Written from the app's calls only.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    public int resource;
    public Uri uri;

    public static b_2 a(int resource) {
        b_2 request = new b_2();
        request.resource = resource;
        return request;
    }

    public static b_2 a(Uri uri) {
        b_2 request = new b_2();
        request.uri = uri;
        return request;
    }

    /** The request. */
    public b_2 a() {
        return this;
    }
}
