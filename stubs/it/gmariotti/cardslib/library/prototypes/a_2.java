/*
 * Stand-in for the renamed build of a card-view library (no registry serves it): a card with a
 * header and a list of rows, which CardViewNative shows. Written from the app's calls only.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

    /** A row. */
    public interface c_2 {
    }

    /** What a tap on a row does. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row of a card. */
    public static class a_3 implements c_2 {
        public d_2 listener;

        public a_3(b_2 card) {
        }

        /** Sets what a tap on the row does. */
        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    protected Context v;

    /** Built by w(). */
    public i cardHeader;
    public List<c_2> cardRows;
    /** Whether the card is drawn raised, with a shadow. */
    public boolean shadow = true;

    public a_2(Context context) {
        v = context;
    }

    /** The header. */
    protected abstract i a();

    /** Sets the card up before its header and rows are built. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c_2> c();

    /** Binds a row's inflated view. */
    public abstract View a(c_2 row, View view);

    /** The layout of a row. */
    public abstract int d();

    /** Sets whether the card is drawn raised. */
    protected void a(boolean shadow) {
        this.shadow = shadow;
    }

    /** Builds the header and the rows. */
    public void w() {
        b();
        cardHeader = a();
        cardRows = c();
    }
}
