/*
 * Hosts ContrastEditFragment and passes it the launching intent's extras as its arguments, after
 * colouring the status bar and choosing its icon tint from the current night mode.
 */
package com.cylerex.translate.ocr.result

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.photo.core.ocr.contrast.ContrastEditFragment
import com.photo.translation.R

class ContrastEditActivity : AppCompatActivity(R.layout.fragment_container_layout_1) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.actionbar_background_color)
        val isLightMode =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_NO
        // Only the light-status-bar bit changes, and all other system UI flags are read back and
        // kept.
        window.decorView.let {
            @Suppress("DEPRECATION")
            var flag = it.systemUiVisibility
            // Below API 23 the flags are written back unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = if (isLightMode) {
                    flag or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    // Clearing the bit gives light icons in dark mode, and also when the night
                    // mode is undefined.
                    flag and (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
                }
            }
            it.systemUiVisibility = flag
        }

        supportFragmentManager
            .fragmentFactory
            .instantiate(classLoader, ContrastEditFragment::class.java.name)
            .also {
                // The arguments are set before the commit, so the fragment already has them when
                // it is added.
                it.arguments = intent.extras
                supportFragmentManager.beginTransaction().replace(R.id.container, it).commitNow()
            }
    }
}
