/*
 * Parcelable payload for a friendship notification with type "11": the caller supplies the target
 * member id and the text, while the sender uid and token come from SocketChatService at
 * construction. Fields cross a Parcel in the fixed order type, user_id, set_id, text, token.
 */
package com.teltalia.circle.ballgamecircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

public class FriendshipNotifyData implements Parcelable {

    String type ; //消息类型
    String user_id; //添加好友；关注 ； 申请好友 用户id，也就是本人
    String set_id; //会员id(被添加好友or请求好友的人)
    String text;
    String token;

    /**
     * _info becomes the text field; user_id and token reflect the session as it is at this moment.
     */
    public FriendshipNotifyData(String _set_id, String _info){
        type = "11";
        set_id = _set_id;
        text = _info;
        user_id = SocketChatService.getUid();
        token = SocketChatService.getToken();
    }

    /**
     * Must mirror writeToParcel's order, which differs from the constructor's assignment order;
     * only the parcel order matters here.
     */
    protected FriendshipNotifyData(Parcel in) {
        type = in.readString();
        user_id = in.readString();
        set_id = in.readString();
        text = in.readString();
        token = in.readString();
    }

    public static final Creator<FriendshipNotifyData> CREATOR = new Creator<FriendshipNotifyData>() {
        @Override
        public FriendshipNotifyData createFromParcel(Parcel in) {
            return new FriendshipNotifyData(in);
        }

        @Override
        public FriendshipNotifyData[] newArray(int size) {
            return new FriendshipNotifyData[size];
        }
    };

    public String getSet_id() {
        return set_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(user_id);
        dest.writeString(set_id);
        dest.writeString(text);
        dest.writeString(token);
    }
}
