/*
 * Response wrapper pairing a code string with a list of collection entries, both exposed
 * read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class UserCollectionRespBody {
    String code;

    List<CollectionDetail> data;

    public String getCode() {
        return code;
    }

    public List<CollectionDetail> getData() {
        return data;
    }
}
