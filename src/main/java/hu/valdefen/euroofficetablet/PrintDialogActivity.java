/*
 * Hosts a WebView that loads the print page and lets that page pull the document this activity was
 * started with through a JavaScript bridge object. The page calls the bridge's getters for type,
 * title, content and encoding, all read from the starting intent. After the page has loaded, a
 * script injected into it forwards each window message to the bridge's onPostMessage. The intent
 * must carry a type, a "title" extra and a data URI the content resolver can open.
 */
package hu.valdefen.euroofficetablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the print dialog page (R.string.print_dialog_url) and hands it the document this activity
 * was started with: the intent's type, its "title" extra and the file at its data, base64
 * encoded. The page's close message finishes the activity.
 */
public class PrintDialogActivity extends Activity {
    /**
     * Name the bridge has for page scripts; it is also spliced into the injected listener script,
     * so both uses must stay the same string.
     */
    private static final String JS_INTERFACE = "AndroidPrintDialog";
    /**
     * Matched with startsWith, so any message that begins with this text also closes the dialog.
     */
    private static final String CLOSE_POST_MESSAGE_NAME = "cp-dialog-on-close";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_dialog);
        WebView webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be enabled before loading, or neither the bridge calls nor the injected
        // listener would run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PrintDialogWebClient());
        // Registered before loadUrl so the object already exists when the page's scripts first
        // run.
        webView.addJavascriptInterface(new PrintDialogJavaScriptInterface(), JS_INTERFACE);
        webView.loadUrl(getString(R.string.print_dialog_url));
    }

    final class PrintDialogJavaScriptInterface {
        @JavascriptInterface
        public String getType() {
            return getIntent().getType();
        }

        @JavascriptInterface
        public String getTitle() {
            return getIntent().getStringExtra("title");
        }

        @JavascriptInterface
        public String getContent() {
            try {
                // Reads the whole stream into memory in 4096-byte chunks until read returns -1.
                InputStream is = getContentResolver().openInputStream(getIntent().getData());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) >= 0) {
                    baos.write(buffer, 0, n);
                }
                is.close();
                // Base64.DEFAULT wraps lines, so the page must decode with line breaks allowed.
                return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                // On a read failure the page gets an empty string instead of an exception.
                Log.d("printlog", "Cannot read " + getIntent().getData(), e);
            }
            return "";
        }

        @JavascriptInterface
        public String getEncoding() {
            return "base64";
        }

        @JavascriptInterface
        public void onPostMessage(String message) {
            if (message.startsWith(CLOSE_POST_MESSAGE_NAME)) {
                finish();
            }
        }
    }

    private final class PrintDialogWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The page tells that it is done through window messages, passed on to onPostMessage.
            if (url.equals(getString(R.string.print_dialog_url))) {
                // Added only when the finished URL is exactly the print URL, so pages at any other
                // URL get no listener.
                view.loadUrl("javascript:window.addEventListener('message', function(evt) {"
                        + JS_INTERFACE + ".onPostMessage(evt.data)}, false)");
            }
        }
    }
}
