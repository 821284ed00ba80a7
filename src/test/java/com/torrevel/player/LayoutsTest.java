/*
 * Inflates the pairing layout on its own, with no activity, and checks that each view id the
 * pairing screen reads is present with the widget class it is cast to. A layout edit that removes
 * one of these ids or swaps its widget type then fails here rather than with a crash when the
 * screen opens.
 */
package com.torrevel.player;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /** PairingActivity looks up these six views in activity_pairing, with these casts. */
    @Test
    public void pairingLayoutHoldsTheViewsThePairingScreenLooksUp() {
        // With a null parent and attachToRoot false, inflate returns the layout's own root view,
        // so the root's class can be checked directly.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.activity_pairing, null, false);
        assertTrue(root instanceof ScrollView);
        assertTrue(root.findViewById(R.id.btn_open_player) instanceof Button);
        assertTrue(root.findViewById(R.id.dhub_subtext) instanceof TextView);
        assertTrue(root.findViewById(R.id.hint) instanceof TextView);
        assertTrue(root.findViewById(R.id.pairing_url) instanceof TextView);
        assertTrue(root.findViewById(R.id.status) instanceof TextView);
        assertTrue(root.findViewById(R.id.tvQrImage) instanceof ImageView);
    }
}
