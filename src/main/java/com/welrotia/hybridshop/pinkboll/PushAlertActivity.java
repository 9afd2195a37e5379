package com.welrotia.hybridshop.pinkboll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import b.a.a_2;

/**
 * The pop-up of an image push or image ad, started by PushWorker.openPushAlert.
 */
public class PushAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_alert);

        Intent intent = getIntent();
        final String cmdUrl = intent.getStringExtra("cmdurl");

        a_2 aq = new a_2(this);
        aq.b(R.id.title).a((CharSequence) intent.getStringExtra("cmdtitle"));
        aq.b(R.id.message).a((CharSequence) intent.getStringExtra("cmdtext"));
        aq.b(R.id.imgurl).a(intent.getStringExtra("cmdimgurl"));

        // "보기" brings the link to the main screen.
        aq.b(R.id.btn_open).a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(PushAlertActivity.this, MainActivity.class);
                mainIntent.putExtra("com.welrotia.hybridshop.cmdurl", cmdUrl);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                finish();
            }
        });

        aq.b(R.id.button_close).a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
