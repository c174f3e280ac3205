/*
 * Shows a privacy policy in a full-screen WebView built in code. It picks a text asset by the
 * device language, strips the STATS_ID label lines from the text and loads what remains as HTML.
 * If the asset cannot be read, it loads an HTML asset by file URL instead.
 */
package com.tortavio.ghostdetector.jp.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webview = new WebView(this);

        webview.getSettings().setJavaScriptEnabled(true);
        String text;

        // Language codes "hi" and "de" get their own asset; any other language uses index_en.txt.
        if(Locale.getDefault().getLanguage().equals("hi")){
            // Loading in hindi
            text = loadAssetTextAsString(this, "index.txt");
        } else if (Locale.getDefault().getLanguage().equals("de")) {
            text = loadAssetTextAsString(this, "index_de.txt");
        } else {
            // Loading in english
            text = loadAssetTextAsString(this, "index_en.txt");
        }

        // text is null only after an IOException in loadAssetTextAsString, such as a missing
        // asset.
        if (text==null) {
            // Loading in english
            webview.loadUrl("file:///android_asset/index_en.html");
        }else{
            // Each of these three replacements deletes a labelled STATS_ID line; a label that is
            // absent leaves the text unchanged, so all three run whatever the language.
            text = text.replace("Your stats id: STATS_ID", "");
            text = text.replace("\u0906\u092a\u0915\u0947 \u0906\u0902\u0915\u0921\u093c\u0947 \u0906\u0908.\u0921\u0940.: STATS_ID", "");
            text = text.replace("Ihre Statistik-ID: STATS_ID", "");
            webview.loadDataWithBaseURL(null, text, "text/HTML", "UTF-8", null);
        }
        setContentView(webview);
    }

    /**
     * Reads an asset line by line and joins the lines with '\n', with no trailing newline: lines
     * "a" and "b" give "a\nb", and an empty asset gives "". If opening or reading throws
     * IOException, it logs and returns null.
     */
    private String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            // The InputStreamReader uses the platform default charset.
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                // The separator goes before every line except the first, which keeps a trailing
                // newline out.
                if (isFirst) isFirst = false;
                else buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e("", "", e);
        } finally {
            // in stays null if open() failed, and then there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("", "", e);
                }
            }
        }
        return null;
    }
}
