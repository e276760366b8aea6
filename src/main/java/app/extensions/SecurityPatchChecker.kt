package app.extensions

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Device checks: the device's identifier and whether its security patch is recent enough.
 */
object SecurityPatchChecker {

    @JvmStatic
    fun getDeviceId(context: Context): String? =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * True when the device runs the given platform with a security patch of the minimum date or later.
     */
    @JvmStatic
    fun meetsMinimumPatch(platform: Int, minimumPatch: Date): Boolean {
        val patch = runCatching {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(Build.VERSION.SECURITY_PATCH)
        }.getOrNull() ?: return false
        return Build.VERSION.SDK_INT == platform && !patch.before(minimumPatch)
    }
}
