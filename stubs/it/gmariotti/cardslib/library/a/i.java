/*
 * Stand-in for the renamed build of a card-view library (no registry serves it): a card header,
 * shown from its own layout. Written from the app's calls only.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public final int layout;

    /** The title. */
    public String A;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    /** Binds the header's inflated layout. */
    public void a(View view) {
    }
}
