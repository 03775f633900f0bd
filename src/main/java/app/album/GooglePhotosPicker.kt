/*
 * Opens an image pick screen for a PickerFragment and prefers the Google Photos app. The caller
 * passes a registered ActivityResultLauncher to launchGooglePhotosPicker. It first checks, through
 * the fragment's PackageManager, that the app is installed. It then aims an ACTION_PICK intent for
 * a single image at the Google Photos activity among those that can handle it. If there is no such
 * activity, the intent is launched unaimed, so any picker may answer.
 */
package app.album

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import com.torsavio.hse28_2.basic.controller.Picker.PickerFragment

class GooglePhotosPicker(pickerViewcontroller: PickerFragment){

    companion object {

        fun getRequestCode(): Int {
            return REQUEST_CODE
        }
        private const val GOOGLE_PHOTOS_PACKAGE: String = "com.google.android.apps.photos"
        private const val REQUEST_CODE = 100

    }

    var pickerController: PickerFragment? = null

    init {
        this.pickerController = pickerViewcontroller
    }

    /**
     * Returns false when the fragment has no context, since info then stays null, as well as when
     * the package is absent.
     */
    fun isGooglePhotosInstalled(): Boolean {
        val packageManager = this.pickerController?.context?.packageManager;

        var info: PackageInfo? = null;
        try {
            info = packageManager?.getPackageInfo(GOOGLE_PHOTOS_PACKAGE, 1);
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return info != null
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun launchGooglePhotosPicker(googlePhotoActivityLauncher: ActivityResultLauncher<Intent>?) {
        val isGooglePhotosInstalled = isGooglePhotosInstalled();
        // Does nothing at all when the app is missing or the fragment is detached from its
        // context.
        if (isGooglePhotosInstalled == true) {
            val activity = this.pickerController ?: return;
            val context = activity.context ?: return;
            val intent = Intent();
            intent.action = Intent.ACTION_PICK;
            intent.type = "image/*";
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            val resInfoList: MutableList<ResolveInfo> = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            val length = resInfoList.size
            for (i in 0 until length) {
                if (resInfoList[i] != null) {
                    val packageName = resInfoList[i].activityInfo.packageName
                    if (GOOGLE_PHOTOS_PACKAGE.equals(packageName)) {
                        intent.component = ComponentName(packageName, resInfoList[i].activityInfo.name)
                        googlePhotoActivityLauncher?.launch(intent)
                        return;
                    }
                }
            }


            // Reached only when no resolved activity belongs to Google Photos; the launch is
            // skipped when the launcher is null.
            try {
                googlePhotoActivityLauncher?.launch(intent)
            } catch (e: ActivityNotFoundException) {
                println( "You don't have Google Photos installed! Download it from the play store today.")
                e.printStackTrace()
            }

        }
    }

}
