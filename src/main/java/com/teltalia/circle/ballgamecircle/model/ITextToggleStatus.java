/*
 * Distinct int status codes 0 to 4 for text toggling.
 */
package com.teltalia.circle.ballgamecircle.model;

public interface ITextToggleStatus {
    int STATUS_NONE = 0;
    int STATUS_HIDDEN = 1;
    int STATUS_SHRINK = 2;
    int STATUS_SPREAD = 3;
    int STATUS_OVER_WHELM = 4;
}
