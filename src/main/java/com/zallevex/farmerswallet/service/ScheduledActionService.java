/*
 * Background job whose work step ignores the incoming intent and only logs the current date and
 * time, formatted with the default locale.
 */
package com.zallevex.farmerswallet.service;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.text.DateFormat;
import java.util.Date;

public class ScheduledActionService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        String secsDate = DateFormat.getDateTimeInstance().format(new Date());
        Log.i("ScheduledActionService", "Completed service @ " + secsDate);
    }
}
