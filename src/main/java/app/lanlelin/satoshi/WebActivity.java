package app.lanlelin.satoshi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page in the "server" extra in an in-app WebView. Web links stay in the WebView; any
 * other scheme is handed to the app that handles it.
 */
public class WebActivity extends AppCompatActivity
{
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            webView=new WebView(this);
            setContentView(webView);

            WebSettings settings=webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning false lets the WebView load web pages itself.
                    if(url.startsWith("http://")||url.startsWith("https://")){return false;}
                    try
                    {
                        // Other schemes go to whichever app handles them; with none, the link is
                        // dropped, and true still stops the WebView from loading it.
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                    }
                    catch(ActivityNotFoundException ignored){}
                    return true;
                }
            });

            webView.loadUrl(getIntent().getStringExtra("server"));
        }
        catch(Exception ignored){}
    }

    @Override
    public void onBackPressed()
    {
        // Back steps through the page history first, then leaves.
        if(webView!=null && webView.canGoBack())
        {
            webView.goBack();
            return;
        }
        finish();
    }
}
