/*
 * Lists ball sports, each paired with a numeric code from 10 to 20; getType returns that code as a
 * decimal String, e.g. KIND_TENNIS gives "12".
 */
package com.teltalia.circle.ballgamecircle.model;

public enum BallKind {

    KIND_GOLF(10),
    KIND_BOWLING(11),
    KIND_TENNIS(12),
    KIND_BILLIARDS(13),
    KIND_BASKETball(14),
    KIND_FOOTBALL(15),
    KIND_SHUTTLECOCK(16),
    KIND_PINPANG(17),
    KIND_RUGBY(18),
    KIND_BASEBALL(19),
    KIND_OTHER(20);


    int type;

    BallKind(int _type){
        type = _type;
    }

    public String getType() {
        return ""+type;
    }

}
