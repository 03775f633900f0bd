package com.torsavio.hse28_2.propertySubscribe.controller

import android.Manifest
import android.os.Build
import com.torsavio.hse28_2.basic.model.hasNotificationPermission
import reporting.ErrorReporter

/**
 * Requests the subscription list when it is not loaded yet; otherwise, on Android 13+,
 * reloads when notifications are allowed or asks for the notification permission.
 */
internal fun PropertySubscribeActivity.requestNotificationPermission() {
    // The list is only requested when nothing is loaded yet and isBusy is set; the inner isBusy
    // check repeats the outer one.
    if (!isLoaded && isBusy) {
        showingLoading = true
        if (isBusy) {
            lastSelectedLocation?.let {
                onLoadingChanged(true)
                dataModel?.requestSubscribe(it)
            }
        }
    } else {
        // Request notification permission if on Android 13+
        try {
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); below
            // that this branch does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!applicationContext.hasNotificationPermission()) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    reloadAction()
                }
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().logException(e)
        }
    }
    // Runs on both branches; refreshing is true only when debug info carries a non-zero
    // mockupUserId.
    formController?.debugInfo?.let {
        refreshing = it.mockupUserId != 0
    }
}
