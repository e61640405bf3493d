/*
 * Static hooks for warnings and log messages; both bodies are empty, so calls do nothing.
 */
package com.teltalia.circle.ballgamecircle.util;

public class LogHelper {
	public static void showWarning(Throwable e){
	}

    public static void showLog(String msg){
    }
}
