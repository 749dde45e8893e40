/*
 * Shows the stored login ID and the build's version name, closes on the toolbar's home item, and
 * opens the chauffeur history from its button.
 */
package com.project.eyeadqmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.project.eyeadqmanager.util.BaseApplication;

/**
 * Settings screen: the logged-in ID, the app version and the way to the chauffeur history.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = findViewById(R.id.sub_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView tv_id = findViewById(R.id.info_tv_id);
        TextView tv_version = findViewById(R.id.info_tv_version);
        // The ID is read once at creation, so a later change of login shows only when the screen
        // is created again.
        tv_id.setText(getString(R.string.info_id) + " : " + BaseApplication.getInstance().getID());
        tv_version.setText(getString(R.string.info_version) + " : " + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only this screen closes, which returns the user to the screen beneath it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        // A click on any other view does nothing.
        if (v.getId() == R.id.info_btn_chauffeur_history) {
            startActivity(new Intent(getApplicationContext(), ChauffeurHistoryActivity.class));
        }
    }
}
