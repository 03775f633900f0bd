/*
 * Builds Crashlytics process-detail records, either from values the caller supplies or from the
 * running processes that ActivityManager reports for this app's uid. getCurrentProcessInfo looks
 * for this pid among those same-uid processes. When the pid is not listed, it builds a record from
 * the process name alone, with importance 0 and not marked default.
 */
package db

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport

object ProcessInfoHelper {

    fun createProcessInfo(
        processName: String,
        pid: Int,
        importance: Int
    ): CrashlyticsReport.Session.Event.Application.ProcessDetails = buildProcessInfo(processName, pid, importance)

    @JvmOverloads
    fun buildProcessInfo(processName: String, pid: Int = 0, importance: Int = 0, isDefaultProcess: Boolean = false): CrashlyticsReport.Session.Event.Application.ProcessDetails {
        return CrashlyticsReport.Session.Event.Application.ProcessDetails.builder().setProcessName(processName).setPid(pid)
            .setImportance(importance).setDefaultProcess(isDefaultProcess).build()
    }


    fun getSameUidProcesses(context: Context): List<CrashlyticsReport.Session.Event.Application.ProcessDetails> {
        val myUid = context.applicationInfo.uid
        val processNameFromInfo = context.applicationInfo.processName
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // If the service is missing or the process list is null, this gives an empty list, so the
        // result is empty instead of failing.
        val running = manager?.runningAppProcesses.orEmpty()
        // A process is marked default when its name equals the process name in the application's
        // manifest info.
        return running.filterNotNull().filter { it.uid == myUid }.map { info ->
            CrashlyticsReport.Session.Event.Application.ProcessDetails.builder().setProcessName(info.processName).setPid(info.pid)
                .setImportance(info.importance).setDefaultProcess(info.processName == processNameFromInfo).build()
        }
    }

    fun getCurrentProcessInfo(context: Context): CrashlyticsReport.Session.Event.Application.ProcessDetails {
        val myPid = android.os.Process.myPid()
        val fromRunning = getSameUidProcesses(context).find { it.pid == myPid }
        return fromRunning ?: buildProcessInfo(getCurrentProcessName(), myPid, 0, false)
    }

    fun getCurrentProcessName(): String {
        return when {
            // Above API 33 the Process call supplies the name, and API 28 to 33 use
            // Application.getProcessName. Lower levels, or a null result, give an empty name.
            android.os.Build.VERSION.SDK_INT > 33 -> android.os.Process.myProcessName()
            android.os.Build.VERSION.SDK_INT >= 28 -> Application.getProcessName() ?: ""
            else -> ""
        }
    }
}
