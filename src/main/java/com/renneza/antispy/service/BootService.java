package com.renneza.antispy.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

/**
 * Boot work queued through the base class: it only starts the background service.
 */
public class BootService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ContextCompat.startForegroundService(this, new Intent(this, BackgroundService.class));
    }
}
