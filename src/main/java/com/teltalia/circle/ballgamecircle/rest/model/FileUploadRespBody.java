/*
 * Pairs a response code string with the list of FileUploadResult entries in data.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class FileUploadRespBody {
    String code;
    List<FileUploadResult> data;

    public String getCode() {
        return code;
    }

    public List<FileUploadResult> getData() {
        return data;
    }
}
