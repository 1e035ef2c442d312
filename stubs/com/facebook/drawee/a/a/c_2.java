/*
 * Stand-in for the renamed build of an image library (no registry serves it): the controller
 * builder, and the controller c() builds, which SimpleDraweeView shows. Written from the app's
 * calls only.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
    public b_2 request;

    /** The image to show. */
    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** Whether animations play by themselves: still images only here, so nothing to do. */
    public c_2 a(boolean autoPlay) {
        return this;
    }

    /** The view's current controller: nothing is reused here. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    /** The controller. */
    public c_2 c() {
        return this;
    }
}
