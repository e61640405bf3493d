/*
 * Holds only a response code, with no getter for it.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class CommentDeletionRespBody {
    String code;
}
