/*
 * Turns a list of App descriptors into clickable rows inside a ViewGroup, and each row opens that
 * app's store page with UTM parameters appended. Callers chain setUtmCampaign and addApp, then
 * call inflateAppViews. addApp drops null entries, the running app's own package and excluded
 * packages, so only the remaining apps become rows. App is Parcelable, so the list can travel in
 * Intent extras, as AboutActivity reads it. Click handlers read the UTM fields when tapped, not
 * when rows are built.
 */
package net.zalneza.commonlib.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.zalneza.commonlib.ViewIds
import net.zalneza.commonlib.util.AppInfo
import java.util.Locale

class AppListBuilder(private val context: Context) {
    companion object {
        /**
         * Checked in order, so the longer "net.zalneza.android." wins over "net.zalneza." when
         * a package matches both.
         */
        private val KNOWN_PREFIXES = arrayOf(
                "net.zalneza.android.",
                "net.zalneza.",
                "zalneza.games."
        )
    }

    /**
     * Captured once so addApp can keep the running app out of its own list.
     */
    private val currentPackageName: String = context.packageName
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var utmSource: String? = null
    private var utmCampaign: String? = null
    private val apps: MutableList<App> = ArrayList()
    private val excludedPackages: MutableSet<String> = HashSet()

    fun setUtmCampaign(utmCampaign: String): AppListBuilder {
        this.utmCampaign = utmCampaign
        return this
    }

    /**
     * Duplicates are not filtered, so adding the same package twice produces two rows.
     */
    fun addApp(app: App?): AppListBuilder {
        if (app == null) { return this }
        if (currentPackageName == app.packageName || excludedPackages.contains(app.packageName)) { return this }
        apps.add(app)
        return this
    }

    /**
     * Rows are appended after any children already in the container, and each call adds every
     * collected app again. Returns the number of collected apps, not the container's child count.
     */
    fun inflateAppViews(container: ViewGroup): Int {
        apps.forEach { app ->
            inflateAppItem(container, app)
        }

        return apps.size
    }

    /**
     * Example: "net.zalneza.android.go" becomes "AndroidApp.go". A package with no known prefix
     * is returned whole.
     */
    private fun buildAppName(): String {
        // Returns at the first matching prefix, so the array order decides which prefix is
        // stripped.
        KNOWN_PREFIXES.forEach { prefix ->
            if (currentPackageName.startsWith(prefix)) {
                return "AndroidApp.${currentPackageName.substring(prefix.length)}"
            }
        }

        return currentPackageName
    }

    private fun inflateAppItem(container: ViewGroup, app: App) {
        // Passing false for attachToRoot means the container only supplies layout params here; the
        // row is attached by addView at the end.
        val item = inflater.inflate(ViewIds.Layout.screen_about_app_item, container, false)

        val clickablePanel = item.findViewById<View>(ViewIds.ViewId.clickable_panel)
        val imgAppIcon = item.findViewById<ImageView>(ViewIds.ViewId.img_app_item_icon)
        val txtAppName = item.findViewById<TextView>(ViewIds.ViewId.txt_app_item_name)
        val txtAppDescription = item.findViewById<TextView>(ViewIds.ViewId.txt_app_item_description)

        imgAppIcon.setImageResource(app.iconResId)
        // name and description are string resource ids, so setText(Int) resolves them to text.
        txtAppName.setText(app.name)
        txtAppDescription.setText(app.description)

        clickablePanel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With no source set, the package name yields the source. For package
                // "net.zalneza.android.go" and campaign "AboutPage", this gives
                // "utm_source=AndroidApp.go&utm_campaign=AboutPage"; with no campaign set, the
                // fixed default campaign is used.
                val utmParams = String.format(Locale.US, "utm_source=%s&utm_campaign=%s",
                        this@AppListBuilder.utmSource ?: this@AppListBuilder.buildAppName(),
                        this@AppListBuilder.utmCampaign ?: "AcmeAppList")

                val storeUrl = AppInfo.getStoreUrl(app.packageName, utmParams)
                val intent = Intent()
                intent.data = Uri.parse(storeUrl)
                context.startActivity(intent)
            }
        })

        container.addView(item)
    }

    class App(val packageName: String, val name: Int, val description: Int, val iconResId: Int) : Parcelable {

        /**
         * Reads the fields in the same order writeToParcel writes them. Changing one order without
         * the other would assign values to the wrong fields.
         */
        constructor(source: Parcel) : this(source.readString(), source.readInt(), source.readInt(), source.readInt())

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(packageName)
            dest.writeInt(name)
            dest.writeInt(description)
            dest.writeInt(iconResId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<App> {
            override fun createFromParcel(source: Parcel): App {
                return App(source)
            }

            override fun newArray(size: Int): Array<App?> {
                return arrayOfNulls(size)
            }
        }
    }
}
