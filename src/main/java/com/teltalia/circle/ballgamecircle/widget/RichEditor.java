/*
 * WebView rich-text editor: a page with one contenteditable div and a JavaScript object RE
 * receives commands as script strings built by the public methods. exec queues scripts until the
 * page finishes loading, then runs them in call order. Edits flow back through the
 * RichEditorBridge interface, which stores the div's HTML in mContents for getHtml.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识贴的富文本编辑器：WebView里一个contenteditable的div，编辑命令都通过JavaScript执行
 */
public class RichEditor extends WebView {

    /**
     * The page calls RichEditorBridge.onTextChange on every input event and after each RE.exec.
     * RE.setHtml does not call it, which is why setHtml records the contents on the Java side.
     */
    private static final String EDITOR_HTML = "<html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width,user-scalable=no\">"
            + "<style>#editor{outline:0;min-height:100%;word-wrap:break-word}"
            + "#editor:empty:before{content:attr(placeholder);color:#999}img{max-width:100%}</style></head>"
            + "<body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var RE={editor:document.getElementById('editor')};"
            + "RE.callback=function(){RichEditorBridge.onTextChange(RE.editor.innerHTML);};"
            + "RE.editor.addEventListener('input',RE.callback);"
            + "RE.exec=function(cmd,value){document.execCommand(cmd,false,value);RE.callback();};"
            + "RE.setHtml=function(html){RE.editor.innerHTML=decodeURIComponent(html);};"
            + "RE.focus=function(){if(document.activeElement===RE.editor)return;RE.editor.focus();"
            + "var r=document.createRange();r.selectNodeContents(RE.editor);r.collapse(false);"
            + "var s=window.getSelection();s.removeAllRanges();s.addRange(r);};"
            + "RE.insertImage=function(url,alt,style){var img=document.createElement('img');"
            + "img.src=decodeURIComponent(url);img.alt=decodeURIComponent(alt);if(style)img.setAttribute('style',style);"
            + "RE.exec('insertHTML',img.outerHTML+'<br>');};"
            + "</script></body></html>";

    /**
     * Volatile because JavaScript interface methods run on a WebView background thread, while
     * getHtml is read from the caller's thread.
     */
    private volatile String mContents = "";
    private boolean isReady = false;
    /**
     * Holds scripts issued before onPageFinished, kept in call order.
     */
    private List<String> pendingScripts = new ArrayList<>();

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new EditorBridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完之前的命令在这里补上执行
                isReady = true;
                for (String script : pendingScripts) {
                    exec(script);
                }
                pendingScripts.clear();
            }
        });
        loadDataWithBaseURL(null, EDITOR_HTML, "text/html", "utf-8", null);
    }

    public void setHtml(String contents) {
        mContents = contents;
        // Uri.encode here and decodeURIComponent in RE.setHtml keep quotes, backslashes and
        // newlines from breaking the JavaScript string literal.
        exec("RE.setHtml(\"" + Uri.encode(contents) + "\");");
    }

    public String getHtml() {
        return mContents;
    }

    public void setEditorFontSize(int px) {
        // Styles the whole editor div, unlike setFontSize, which applies to the selection through
        // execCommand.
        exec("RE.editor.style.fontSize='" + px + "px';");
    }

    public void setEditorFontColor(int color) {
        exec("RE.editor.style.color='" + toCssColor(color) + "';");
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.editor.setAttribute('placeholder',decodeURIComponent(\"" + Uri.encode(placeholder) + "\"));");
    }

    public void focusEditor() {
        requestFocus();
        // Focuses the WebView natively first. RE.focus then places the caret at the end of the
        // content unless the div already has focus.
        exec("RE.focus();");
    }

    public void undo() {
        exec("RE.exec('undo');");
    }

    public void redo() {
        exec("RE.exec('redo');");
    }

    public void setBold() {
        exec("RE.exec('bold');");
    }

    public void setAlignLeft() {
        exec("RE.exec('justifyLeft');");
    }

    public void setAlignCenter() {
        exec("RE.exec('justifyCenter');");
    }

    public void setFontSize(int fontSize) {
        exec("RE.exec('fontSize','" + fontSize + "');");
    }

    public void setTextColor(int color) {
        exec("RE.exec('foreColor','" + toCssColor(color) + "');");
    }

    /**
     * Goes through RE.exec('insertHTML'), which inserts the image with width 100% and a trailing
     * line break. It also triggers the callback, so mContents is updated; insertGif does the same
     * with an empty style.
     */
    public void insertImage(String url, String alt) {
        //图片铺满宽度
        exec("RE.insertImage(\"" + Uri.encode(url) + "\",\"" + Uri.encode(alt) + "\",'width:100%');");
    }

    public void insertGif(String url, String alt) {
        //动图保持原大小
        exec("RE.insertImage(\"" + Uri.encode(url) + "\",\"" + Uri.encode(alt) + "\",'');");
    }

    private static String toCssColor(int color) {
        // Drops the alpha byte: 0xFF3F7FBF becomes #3F7FBF.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    private void exec(String script) {
        if (!isReady) {
            pendingScripts.add(script);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // evaluateJavascript exists from API 19; older versions run the script through a
            // javascript: URL.
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    private class EditorBridge {
        @JavascriptInterface
        public void onTextChange(String html) {
            mContents = html;
        }
    }
}
