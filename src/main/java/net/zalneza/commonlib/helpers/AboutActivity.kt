package net.zalneza.commonlib.helpers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.zalneza.commonlib.BaseApplication
import net.zalneza.commonlib.CrashReporter
import net.zalneza.commonlib.ViewIds
import net.zalneza.commonlib.activities.BaseActivity
import net.zalneza.commonlib.util.AppInfo
import java.util.Calendar
import java.util.Locale

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ViewIds.Layout.screen_about)

        // Any exception from toolbar setup is swallowed, so the rest of the screen still gets
        // filled in.
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            toolbar?.let { toolbar ->
                ViewCompat.setElevation(toolbar, resources.getDimensionPixelSize(ViewIds.Dimen.toolbar_elevation).toFloat())
            }
        } catch (ignored: Exception) {
        }

        // With no "icon_resid" extra, the id falls back to 0.
        val iconResId = intent.getIntExtra("icon_resid", 0)
        val apps = intent.getParcelableArrayExtra("apps_arr")

        val imgAppIcon = findViewById<ImageView>(ViewIds.ViewId.img_app_icon)
        val txtAppNameAndVersion = findViewById<TextView>(ViewIds.ViewId.txt_app_name_and_version)
        val txtCopyright = findViewById<TextView>(ViewIds.ViewId.txt_copyright)

        val btnRateApp = findViewById<View>(ViewIds.ViewId.btn_rate_app)
        val btnEmail = findViewById<View>(ViewIds.ViewId.btn_email)

        val panelOtherApps = findViewById<ViewGroup>(ViewIds.ViewId.panel_other_apps)

        val appFullName = "${getString(ViewIds.Strings.app_name)} ${AppInfo.getVersionName(this)}"
        // The year is clamped to at least 2016, so a clock reading 2014 still prints 2016 while
        // 2025 prints 2025. Locale.US keeps the digits Western.
        val appCopyrightDeclaration = String.format(
                Locale.US, "© Acme Apps %d",
                Math.max(2016, Calendar.getInstance().get(Calendar.YEAR))
        )

        imgAppIcon.setImageResource(iconResId)
        txtAppNameAndVersion.text = appFullName
        txtCopyright.text = appCopyrightDeclaration

        btnRateApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent()
                intent.data = Uri.parse(AppInfo.getStoreUrl(packageName))
                startActivity(intent)
            }
        })

        btnEmail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The subject reuses the name-and-version text plus a store label chosen by
                // BaseApplication's build flag, for example "MyApp 1.2 (Google Play)".
                val storeBuildSuffix = if (BaseApplication.instance().isAmazonBuild) " (Amazon)" else " (Google Play)"
                val email = Intent(Intent.ACTION_SEND)
                email.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(ViewIds.Strings._support_email)))
                email.putExtra(Intent.EXTRA_SUBJECT, appFullName + storeBuildSuffix)
                email.type = "text/plain"
                startActivity(email)
            }
        })

        if (apps.isNotEmpty()) {
            panelOtherApps.visibility = View.VISIBLE

            try {
                // Any exception while casting the entries to AppListBuilder.App or inflating rows
                // is printed and sent to CrashReporter instead of closing the screen.
                AppListBuilder(this)
                        .setUtmCampaign("AboutPage")
                        .also { builder -> apps.forEach { builder.addApp(it as AppListBuilder.App) } }
                        .inflateAppViews(panelOtherApps)
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReporter.report(e)
            }
        } else {
            panelOtherApps.visibility = View.GONE
        }

        // The activity title matches the name-and-version line shown on screen.
        title = appFullName
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow simply closes this screen rather than navigating to a parent activity.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object

}
