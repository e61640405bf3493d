/*
 * Parcelable payload for a comment notification: the constructor fixes type to "12", encodes the
 * comment flag as "1" or "0", and captures the current session token from SocketChatService.
 * writeToParcel and the Parcel constructor move the six String fields in the same order, so a
 * parcel round trip restores every field.
 */
package com.teltalia.circle.ballgamecircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

public class CommentNotifyData implements Parcelable {

    String type;
    String f_id;//动态id
    String comment_userid; //评论者
    String replay_userid;//被评论的人,如果为空即评论主人，非空即评论人
    String isComment;//是否为评论
    String token;


    /**
     * For example, _isComment true stores "1"; the token is read only once here, so a later token
     * change does not reach an existing instance.
     */
    public CommentNotifyData(String _f_id, String _comment_userid, String _replay_userid, boolean _isComment){
        type = "12";
        f_id = _f_id;
        comment_userid = _comment_userid;
        replay_userid = _replay_userid;
        isComment = _isComment?"1":"0";
        token = SocketChatService.getToken();
    }

    /**
     * Reads must follow the exact order writeToParcel uses; reordering either side shifts values
     * into the wrong fields.
     */
    protected CommentNotifyData(Parcel in) {
        type = in.readString();
        f_id = in.readString();
        comment_userid = in.readString();
        replay_userid = in.readString();
        isComment = in.readString();
        token = in.readString();
    }

    public static final Creator<CommentNotifyData> CREATOR = new Creator<CommentNotifyData>() {
        @Override
        public CommentNotifyData createFromParcel(Parcel in) {
            return new CommentNotifyData(in);
        }

        @Override
        public CommentNotifyData[] newArray(int size) {
            return new CommentNotifyData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(f_id);
        dest.writeString(comment_userid);
        dest.writeString(replay_userid);
        dest.writeString(isComment);
        dest.writeString(token);
    }
}
