/*
 * Shows every call-screen background as a tappable row and saves the tapped row's position as the
 * chosen background index. onCreate fills backgroundIds from CallHelper and inflates one TextView
 * per drawable into backgroundlist, using the drawable as the row's background and its position as
 * the row's tag. onClick stores that tag as a string pref and closes the screen.
 */
package com.tordetix.dialer.icaller.pstr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.dialer.icaller.pstr.helpers.CallHelper;
import com.tordetix.dialer.icaller.pstr.helpers.PrefsHelper;
import com.vma.ios.dialer.screen.R;

import java.util.ArrayList;

public class ChangeBackgroundActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<Integer> backgroundIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        LinearLayout backgroundList = findViewById(R.id.backgroundlist);
        CallHelper.loadBackgroundIds(backgroundIds);

        for (int index = 0; index < backgroundIds.size(); index++) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_background, backgroundList, false);
            item.setBackgroundResource(backgroundIds.get(index));
            // Labels are 1-based while the stored index is 0-based: the third row reads as item 3
            // but saves "2", which maps to bg_call_3.
            item.setText(getString(R.string.background_item, index + 1));
            // The tag is a boxed Integer, and onClick turns it into its decimal string with
            // String.valueOf.
            item.setTag(index);
            item.setOnClickListener(this);
            backgroundList.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        // the call screens read this index on their next resume
        PrefsHelper.setPref(this, PrefsHelper.KEY_BACKGROUND_INDEX, String.valueOf(v.getTag()));
        finish();
    }
}
