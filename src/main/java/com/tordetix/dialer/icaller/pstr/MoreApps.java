/*
 * Screen with one button that opens a fixed web page in whichever app handles browsable VIEW
 * intents.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.vma.ios.dialer.screen.R;

public class MoreApps extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        findViewById(R.id.btnmoreapps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps-maker.example/"));
        // CATEGORY_BROWSABLE limits matches to activities that accept being opened from a link,
        // such as browsers.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(intent);
    }
}
