/*
 * Single callback that reports a finished initialisation step, identified by a tag.
 */
package com.torsavio.hse28_2.Splash.model

interface SplashForOtherPlatformDataModelDelegate {
    fun didInitApp(tag: SplashForOtherPlatformDataModel.TAG)
}
