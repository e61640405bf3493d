/*
 * Wraps a single result string, exposed through getResult.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class FileUploadResult {
    String result;

    public String getResult() {
        return result;
    }
}
