package com.solmeza.rupeesonline.activities;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shared field helpers of the screens; an EditText is a TextView, so both kinds are read and set
 * by id.
 */
public class BaseActivity extends AppCompatActivity {

    public String getTextViewText(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    public void setTextViewText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setEditText(int id, String text) {
        ((EditText) findViewById(id)).setText(text);
    }
}
