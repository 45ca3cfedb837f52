package com.renvovo.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * A fragment that takes the hardware Back key itself: its root view holds focus and a Back
 * key-up calls onBackButtonPressed instead of the activity's back handling.
 */
public abstract class BackableFragment extends Fragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view must hold focus for its key listener to receive Back.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onBackButtonPressed();
                }
                return true;
            }
        });
    }

    public abstract void onBackButtonPressed();
}
