/*
 * Mirrors a response body: a result and code string plus a data block holding a page count and a
 * list of ball park entries. Every value at each level is a String, including fields named like
 * numbers such as pageCount and averagePrice, so callers parse them and must cope with null or
 * non-numeric text. The types are plain holders: each setter stores its argument without checks
 * and each getter returns the stored value.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

public class BPCommentBody {

    /**
     * Both result and code stay as raw text; this class does not interpret either one.
     */
    private String result;
    private String code;
    private DataEntity data;

    public void setResult(String result) {
        this.result = result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested, so it can be created and filled without any BPCommentBody instance.
     */
    public static class DataEntity {

        private String pageCount;
        /**
         * Null until set; the getter returns the very list passed to the setter, so changes
         * through either reference are shared.
         */
        private List<BallParkInfoEntity> ballParkInfo;

        public void setPageCount(String pageCount) {
            this.pageCount = pageCount;
        }

        public void setBallParkInfo(List<BallParkInfoEntity> ballParkInfo) {
            this.ballParkInfo = ballParkInfo;
        }

        public String getPageCount() {
            return pageCount;
        }

        public List<BallParkInfoEntity> getBallParkInfo() {
            return ballParkInfo;
        }

        /**
         * One entry of ballParkInfo; its twelve fields are all Strings, each with one setter and
         * one getter.
         */
        public static class BallParkInfoEntity {

            private String maxId;
            private String averagePrice;
            private String maxPage;
            private String address;
            private String ballType;
            private String placeName;
            private String star;
            private String location_distance;
            private String liveSportsBackImg;
            /**
             * The same field name, bpCommentId, also appears in
             * BPCommentBusinessInfoBody.DataEntity.
             */
            private String bpCommentId;
            /**
             * isSale and isAuth are Strings rather than booleans, so any yes/no reading must
             * compare text and allow for a null result.
             */
            private String isSale;
            private String isAuth;

            public void setIsSale(String isSale) {
                this.isSale = isSale;
            }

            public void setAveragePrice(String averagePrice) {
                this.averagePrice = averagePrice;
            }

            public void setMaxPage(String maxPage) {
                this.maxPage = maxPage;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setIsAuth(String isAuth) {
                this.isAuth = isAuth;
            }

            public void setLiveSportsBackImg(String liveSportsBackImg) {
                this.liveSportsBackImg = liveSportsBackImg;
            }

            public void setBallType(String ballType) {
                this.ballType = ballType;
            }

            public void setStar(String star) {
                this.star = star;
            }

            public void setPlaceName(String placeName) {
                this.placeName = placeName;
            }

            public void setLocation_distance(String location_distance) {
                this.location_distance = location_distance;
            }

            public void setBpCommentId(String bpCommentId) {
                this.bpCommentId = bpCommentId;
            }

            public void setMaxId(String maxId) {
                this.maxId = maxId;
            }

            public String getIsSale() {
                return isSale;
            }

            public String getAveragePrice() {
                return averagePrice;
            }

            public String getMaxPage() {
                return maxPage;
            }

            public String getAddress() {
                return address;
            }

            public String getIsAuth() {
                return isAuth;
            }

            public String getLiveSportsBackImg() {
                return liveSportsBackImg;
            }

            public String getBallType() {
                return ballType;
            }

            public String getStar() {
                return star;
            }

            public String getPlaceName() {
                return placeName;
            }

            public String getLocation_distance() {
                return location_distance;
            }

            public String getBpCommentId() {
                return bpCommentId;
            }

            public String getMaxId() {
                return maxId;
            }
        }
    }
}
