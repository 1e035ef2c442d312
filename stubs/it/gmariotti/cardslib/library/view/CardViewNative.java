/*
 * Stand-in for the renamed build of a card-view library (no registry serves it): the view that
 * shows a card's header and rows, one under the other. Written from the app's calls only.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        setElevation(card.shadow ? 8 : 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.cardHeader.layout, this, false);
        card.cardHeader.a(header);
        addView(header);
        for (final a_2.c_2 row : card.cardRows) {
            View view = card.a(row, inflater.inflate(card.d(), this, false));
            if (row instanceof a_2.a_3 && ((a_2.a_3) row).listener != null) {
                final a_2.d_2 listener = ((a_2.a_3) row).listener;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        listener.a(row);
                    }
                });
            }
            addView(view);
        }
    }

    /** Replaces the shown card. */
    public void a(a_2 card) {
        setCard(card);
    }
}
