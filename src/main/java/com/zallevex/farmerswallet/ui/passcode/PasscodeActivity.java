package com.zallevex.farmerswallet.ui.passcode;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. No passcode screen exists, so it adds nothing to AppCompatActivity.
 */
public class PasscodeActivity extends AppCompatActivity {
}
