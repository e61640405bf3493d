/*
 * Carries an envelope of result and code strings whose data slot is a single DataEntity. That
 * record holds seven strings and a list of OwnResultImgsListEntity items. There is no constructor
 * or logic: fields start null, setters store exactly the value or list reference passed in, and
 * getters hand it back, so the list is shared with whoever set it.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

public class CoachPlatformCoachInfoBody {

    private String result;
    private String code;
    /**
     * A single record, not a list. It is null until setData runs, so chained calls on getData()
     * need a null check first.
     */
    private DataEntity data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {

        private String category;
        private String coachId;
        private String CRTDATE;
        private String coachNote;
        private String user_id;
        private String isAuth;
        private String nickName;
        /**
         * Stays null until setOwnResultImgsList is called. The setter keeps the caller's list
         * object, so later edits to that list show up here.
         */
        private List<OwnResultImgsListEntity> ownResultImgsList;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCoachId() {
            return coachId;
        }

        public void setCoachId(String coachId) {
            this.coachId = coachId;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(String isAuth) {
            this.isAuth = isAuth;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getCRTDATE() {
            return CRTDATE;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getCoachNote() {
            return coachNote;
        }

        public void setCoachNote(String coachNote) {
            this.coachNote = coachNote;
        }

        public List<OwnResultImgsListEntity> getOwnResultImgsList() {
            return ownResultImgsList;
        }

        public void setOwnResultImgsList(List<OwnResultImgsListEntity> ownResultImgsList) {
            this.ownResultImgsList = ownResultImgsList;
        }

        /**
         * Each item repeats coachId and user_id alongside its own ownResultId. Nothing checks that
         * these match the enclosing DataEntity, so an item with a different coachId can sit in the
         * list unnoticed.
         */
        public static class OwnResultImgsListEntity {

            private String CRTDATE;
            private String coachId;
            private String text;
            private String ownResultId;
            private String imgs;
            private String user_id;

            public String getImgs() {
                return imgs;
            }

            public void setImgs(String imgs) {
                this.imgs = imgs;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getCoachId() {
                return coachId;
            }

            public void setCoachId(String coachId) {
                this.coachId = coachId;
            }

            public String getCRTDATE() {
                return CRTDATE;
            }

            public void setCRTDATE(String CRTDATE) {
                this.CRTDATE = CRTDATE;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getOwnResultId() {
                return ownResultId;
            }

            public void setOwnResultId(String ownResultId) {
                this.ownResultId = ownResultId;
            }
        }
    }
}
