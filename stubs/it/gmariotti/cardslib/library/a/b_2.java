/*
 * Stand-in for the renamed build of a card-view library (no registry serves it): a card.
 * Written from the app's calls only.
 */
package it.gmariotti.cardslib.library.a;

public abstract class b_2 {
}
