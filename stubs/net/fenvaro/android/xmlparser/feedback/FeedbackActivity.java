// Stand-in for the maker's promotion/xmlparser library: the feedback form. "Send" hands the text to
// an e-mail app addressed to the feedback address; "ui_mode" 1 is the light look.
package net.fenvaro.android.xmlparser.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import belbenor.cutout.photoeditor.R;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_promo);
        boolean light = getIntent().getIntExtra("ui_mode", 1) == 1;
        findViewById(R.id.feedback_root_promo).setBackgroundColor(ContextCompat.getColor(this,
                light ? R.color.promotion_light_background : R.color.promotion_dark_background));
        findViewById(R.id.feedback_back_promo).setOnClickListener(v -> finish());
        final EditText text = findViewById(R.id.feedback_text_promo);
        findViewById(R.id.feedback_send_promo).setOnClickListener(v -> {
            String message = text.getText().toString().trim();
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(this, R.string.feedback_empty_promo, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_address_promo)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback_promo));
            intent.putExtra(Intent.EXTRA_TEXT, message);
            try {
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.feedback_no_mail_promo, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
