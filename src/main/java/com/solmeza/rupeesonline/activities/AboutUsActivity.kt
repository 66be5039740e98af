/*
 * Shows a title and a body of text taken from the "title" and "content" string extras of the
 * launching intent. The back icon acts like the system back button.
 */
package com.solmeza.rupeesonline.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import com.solmeza.rupeesonline.R

class AboutUsActivity: AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookups below expect the activity_contents layout to hold tv_title, tv_contents and
        // iv_back.
        setContentView(R.layout.activity_contents)

        var title = findViewById<TextView>(R.id.tv_title)
        title.setText(this.getIntent().getStringExtra("title"))

        var content = findViewById<TextView>(R.id.tv_contents)
        content.setText(this.getIntent().getStringExtra("content"))

        var back = findViewById<ImageView>(R.id.iv_back)
        back.setOnClickListener { onBackPressed() }
    }
}
