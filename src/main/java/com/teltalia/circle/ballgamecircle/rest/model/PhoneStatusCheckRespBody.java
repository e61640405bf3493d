/*
 * Response wrapper holding a code string and a list of phone status entries, both read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class PhoneStatusCheckRespBody {

    List<PhoneStatusCheckDetail> data;
    String code;

    public String getCode() {
        return code;
    }

    public List<PhoneStatusCheckDetail> getData() {
        return data;
    }
}
