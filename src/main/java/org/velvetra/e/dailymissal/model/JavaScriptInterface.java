/*
 * Lets script in a WebView show native messages: once an instance is registered with
 * addJavascriptInterface, the page can call processResponse, which shows the text as a long Toast
 * on the activity given to the constructor.
 */
package org.velvetra.e.dailymissal.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JavaScriptInterface {
    private Activity activity = null;
    public JavaScriptInterface(Activity act) {
        this.activity = act;
    }

    @JavascriptInterface
    public void processResponse(String message) {
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
    }

}
