// Stand-in for the maker's promotion/xmlparser library: the privacy policy page. It shows the
// "privacy_url" extra, else the policy the resource server serves (privacy.html).
package net.fenvaro.android.xmlparser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import belbenor.cutout.photoeditor.R;
import config.ConfigStore;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_promo);
        if (getIntent().getBooleanExtra("light_status_bar", false)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.privacy_back_promo).setOnClickListener(v -> finish());
        String url = getIntent().getStringExtra("privacy_url");
        if (TextUtils.isEmpty(url)) {
            url = ConfigStore.baseUrl + "privacy.html";
        }
        WebView webView = findViewById(R.id.privacy_web_promo);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
