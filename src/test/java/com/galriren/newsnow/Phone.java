package com.galriren.newsnow;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start and the tests do to play the phone: the SIM, the location permission, and waiting
 * for the main thread and the background work (requests, database callbacks) to finish.
 */
public class Phone {

    /**
     * The SIM is also marked ready. Tests pass "" to give the phone no SIM country.
     */
    public static void simCountry(String iso) {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso(iso);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // Runs the main looper until the background work has settled.
    public static void settle() {
        // 40 rounds of 50 ms give background threads about 2 s, and each round runs what they
        // posted to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the database stand-in holds at a path, read through its own API.
    public static DataSnapshot read(String path) {
        // The one-slot array lets the anonymous listener hand back its result. It stays null if
        // the callback is cancelled or does not run during the idle.
        final DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                got[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }
}
