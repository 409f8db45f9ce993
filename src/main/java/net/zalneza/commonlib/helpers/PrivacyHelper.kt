/*
 * Keeps a consent flag in SharedPreferences under "gdpr_status". The values are "?" (unknown, the
 * default), "yes" or "no", and the flag is fetched from a server only while it is unknown.
 * refreshStatus starts an AsyncTask whose background step downloads JSON, parses it with Gson and
 * saves "yes" or "no". onPostExecute then runs a callback that posts an EmptyHolder on the event
 * bus only when the stored value changed. Anything other than a stored "no" counts as consent
 * needed.
 */
package net.zalneza.commonlib.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import net.zalneza.commonlib.BaseApplication
import net.zalneza.commonlib.Logger
import net.zalneza.commonlib.resources.EmptyHolder
import net.zalneza.commonlib.util.StreamUtils
import java.net.HttpURLConnection
import java.net.URL

class PrivacyHelper(private val context: Context, private val prefs: SharedPreferences) {
    companion object {
        private val TAG = PrivacyHelper::class.java.simpleName
    }

    val status: String
        get() = prefs.getString("gdpr_status", "?")

    private fun saveStatus(value: String) {
        prefs.edit().putString("gdpr_status", value).apply()
    }

    /**
     * Both "?" and "yes" require consent, so a failed or pending fetch still leads to asking.
     */
    fun isConsentNeeded(): Boolean = status != "no"

    fun refreshStatus() {
        val currentStatus = status

        // Only the "?" state triggers a fetch. Once "yes" or "no" is stored, this method never
        // updates it again.
        if (currentStatus != "?") {
            Logger.info(TAG, "Do not update GDPR status, as it is already defined ($currentStatus)")
            return
        }

        UpdateTask(this,"https://acmeapps-server.example/api/privacy/gdpr-status") {
            // currentStatus was captured before the task ran. Comparing it with the freshly saved
            // value shows whether the status actually moved, for example from "?" to "no".
            if (currentStatus != status) {
                BaseApplication.getEventBus().post(EmptyHolder())
            }
        }.execute()
    }

    @SuppressLint("StaticFieldLeak")
    private class UpdateTask(private val privacyHelper: PrivacyHelper, private val url: String,
                             private val onSuccess: (() -> Unit)) : AsyncTask<Void, Void, Result>() {
        override fun doInBackground(vararg args: Void?): Result {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection

                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // The stream is read inside try, and disconnect runs in finally, so the
                    // connection is released even if reading throws. Parsing happens after
                    // disconnecting.
                    val content = try { StreamUtils.readToString(connection.inputStream) } finally { connection.disconnect() }
                    parseStatus(content)
                    return Result(true, "OK")
                } else {
                    // A non-200 response becomes a failure carrying the server's response message,
                    // and nothing is saved.
                    return Result(false, connection.responseMessage).also { connection.disconnect() }
                }
            } catch (e: Exception) {
                // Network, parsing and other exceptions become a failed Result, which
                // onPostExecute logs instead of throwing.
                return Result(false, e.localizedMessage)
            }
        }

        override fun onPostExecute(result: Result) {
            if (result.isSuccess) {
                onSuccess.invoke()
            } else {
                Logger.info(TAG, "Failed to update GDPR status: ${result.message}")
            }
        }

        private fun parseStatus(json: String) {
            val response = Gson().fromJson(json, GdprResponse::class.java)
            val oldStatus = privacyHelper.status
            // The field's default is true, so a response without "is_in_eea_or_unknown" saves
            // "yes".
            privacyHelper.saveStatus(if (response.isInEeaOrUnknown) "yes" else "no")
            Logger.info(TAG, "Received GDPR Status update: ${privacyHelper.status} (was ${oldStatus})")
        }
    }

    private class GdprResponse {
        @SerializedName("is_in_eea_or_unknown")
        val isInEeaOrUnknown: Boolean = true

    }

    private class Result(val isSuccess: Boolean, val message: String?)
}
