/*
 * Declares one method, getComparator, through which implementers expose a String value.
 */
package com.teltalia.circle.ballgamecircle.model;

public interface ICompareable {
    String getComparator();
}
