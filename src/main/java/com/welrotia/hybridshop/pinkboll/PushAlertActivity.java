/*
 * Shows one image push as a pop-up. The title, text and image come from the starting intent's cmd
 * extras. The open button forwards the link to MainActivity under MainActivity's own extra key,
 * and either button closes the pop-up.
 */
package com.welrotia.hybridshop.pinkboll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

/**
 * The pop-up of an image push or image ad, started by PushWorker.openPushAlert.
 */
public class PushAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_alert);

        Intent intent = getIntent();
        // Declared final so the click listener can capture it. It is null when the intent carries
        // no link, and MainActivity.openLink ignores a null link.
        final String cmdUrl = intent.getStringExtra("cmdurl");

        AQuery aq = new AQuery(this);
        aq.id(R.id.title).text(intent.getStringExtra("cmdtitle"));
        aq.id(R.id.message).text(intent.getStringExtra("cmdtext"));
        aq.id(R.id.imgurl).image(intent.getStringExtra("cmdimgurl"));

        // "보기" brings the link to the main screen.
        aq.id(R.id.btn_open).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(PushAlertActivity.this, MainActivity.class);
                mainIntent.putExtra("com.welrotia.hybridshop.cmdurl", cmdUrl);
                // CLEAR_TOP with SINGLE_TOP hands the intent to a running MainActivity through
                // onNewIntent instead of stacking a second copy. finish removes the pop-up either
                // way.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                finish();
            }
        });

        aq.id(R.id.button_close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
