/*
 * Distinct int constants 0 to 5, one for each item view type.
 */
package com.teltalia.circle.ballgamecircle.model;

public interface ISpaceItemViewType {

    int TYPE_HEADER = 0;/** 头部 **/
    int TYPE_PHOTO_TEXT = 1;/** 图文混合 **/
    int TYPE_TEXT_LINK = 2;/** 文字超链接 **/
    int TYPE_TAIL = 3;/**点赞、评论翻页 **/
    int TYPE_SELF_CAM = 4;
    int TYPE_TEN = 5;/** 网络图片，视频等浏览 **/

}
