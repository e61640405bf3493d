/*
 * Holds the span of one liker's nickname inside a like-list text, as start and end positions, plus
 * that liker's uid.
 */
package com.teltalia.circle.ballgamecircle.model;

/**
 * 点赞列表中某个昵称的位置
 */
public class LikeMark {

    int start, end;
    String uid;//点赞人

    public LikeMark(int _start, int _end, String _uid) {
        start = _start;
        end = _end;
        uid = _uid;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getUid() {
        return uid;
    }
}
