package com.galriren.newsnow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Settings for a signed-in user: the signed-out settings plus the entry that opens the user's own
 * reports.
 */
public class Settings1 extends Settings2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // see_your_own is declared in Settings2.
        see_your_own = findViewById(R.id.see_your_own);
        see_your_own.setVisibility(View.VISIBLE);
        see_your_own.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings1.this, SeeYourReports.class);
                // Passes on this screen's own country code; the extra is null if this screen was
                // opened without one.
                intent.putExtra("ISO", getIntent().getStringExtra("ISO"));
                startActivity(intent);
            }
        });
    }
}
