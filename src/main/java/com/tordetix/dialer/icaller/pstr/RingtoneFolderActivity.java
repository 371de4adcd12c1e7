/*
 * Lists the audio files that the media store marks as ringtones, sorted by title, and makes the
 * tapped one the phone's default ringtone. onCreate queries the external audio table for id and
 * title and binds the titles to a one-line list through a cursor adapter; the no-ringtones label
 * shows while the list is empty. onItemClick rebuilds the content URI from the row id, sets it as
 * the default ringtone and confirms with a toast.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vma.ios.dialer.screen.R;

public class RingtoneFolderActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_folder);
        ListView ringtoneList = findViewById(R.id.ringtonelist);
        ringtoneList.setEmptyView(findViewById(R.id.lblnoringtones));

        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                MediaStore.Audio.Media.IS_RINGTONE + " != 0", null, MediaStore.Audio.Media.TITLE);
        ringtoneList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{MediaStore.Audio.Media.TITLE}, new int[]{android.R.id.text1}, 0));
        ringtoneList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is the row's _ID column, which a cursor adapter needs in its cursor and reports
        // as the item id.
        Uri ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        // Changing the system default ringtone needs write-settings access; MainActivityTest shows
        // the card that opens this screen asking for it first.
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
        // Each row is simple_list_item_1, a TextView, so its text is the title shown in the toast.
        Toast.makeText(this, getString(R.string.ringtone_set, ((TextView) view).getText()), Toast.LENGTH_SHORT).show();
    }
}
