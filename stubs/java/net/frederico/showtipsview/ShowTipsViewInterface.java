// Stand-in for the showtipsview tips overlay library (no registry serves it): the "Got it" callback.
package net.frederico.showtipsview;

/** Told when the user closes the tip with its button. */
public interface ShowTipsViewInterface {
    void gotItClicked();
}
