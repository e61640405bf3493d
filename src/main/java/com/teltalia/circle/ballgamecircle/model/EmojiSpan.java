/*
 * Immutable record of one emoji string and the start and end indices it occupies, all fixed at
 * construction.
 */
package com.teltalia.circle.ballgamecircle.model;

public class EmojiSpan {

    String emojStr;
    int startIndex , endIndex;//初始位置

    public EmojiSpan(String _emojStr , int _si , int _ei ){
        emojStr = _emojStr;
        startIndex = _si;
        endIndex = _ei;
    }

    public String getEmojStr() {
        return emojStr;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
