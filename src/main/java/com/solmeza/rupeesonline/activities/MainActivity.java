/*
 * Hosts the logged-in fragments in frag_container and sends each options-menu pick either to a
 * fragment swap or to a new activity. Each swap uses replace, which takes out the fragments
 * already in that container before adding the new one.
 */
package com.solmeza.rupeesonline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.solmeza.rupeesonline.R;
import com.solmeza.rupeesonline.fragment.BalanceFragment;
import com.solmeza.rupeesonline.fragment.HomeFragment;

/**
 * The logged-in screen: the inbox in frag_container, and an options menu that reaches every
 * other screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment that was shown, so a fresh
        // HomeFragment is added only on first creation.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_inbox:
                showFragment(new HomeFragment());
                return true;
            case R.id.menu_balance:
                // Only the balance pick sets a title here; the inbox pick does not.
                setTitle(R.string.balance);
                showFragment(new BalanceFragment());
                return true;
            case R.id.menu_edit_profile:
                startActivity(new Intent(this, EditProfileActivity.class));
                return true;
            case R.id.menu_about_us:
                // The heading and body text travel as the title and content extras.
                startActivity(new Intent(this, AboutUsActivity.class)
                        .putExtra("title", getString(R.string.about_us))
                        .putExtra("content", getString(R.string.about_content)));
                return true;
            case R.id.menu_contact_us:
                startActivity(new Intent(this, ContactUsActivity.class));
                return true;
            case R.id.menu_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                return true;
        }
        // Ids not handled above are left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
