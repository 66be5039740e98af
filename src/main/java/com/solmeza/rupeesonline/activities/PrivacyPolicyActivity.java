/*
 * Displays the fragment_category_listfragment layout when created and does nothing else; no views
 * are looked up and no data is loaded.
 */
package com.solmeza.rupeesonline.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solmeza.rupeesonline.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_category_listfragment);
    }
}
