/*
 * Int codes for a chat message's content kind, from TYPE_UNDEFINE 0 to TYPE_EMOJI 8.
 */
package com.teltalia.circle.ballgamecircle.model;

public interface IMSG_CONTENT_TYPE {

    int TYPE_UNDEFINE = 0;
    int TYPE_SYSTEM = 1;
    int TYPE_TEXT = 2;
    int TYPE_IMAGE = 3;
    int TYPE_VOICE = 4;
    int TYPE_LOCATION = 5;
    int TYPE_KNOWLEDGE = 6;
    int TYPE_POSTCARD = 7;
    int TYPE_EMOJI = 8;


}
