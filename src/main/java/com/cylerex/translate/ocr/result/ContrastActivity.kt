/*
 * Hosts ContrastFragment after styling the status bar and putting a result passed through the
 * intent into ResultViewModel. ViewModelFactory creates the view model, and its value is set
 * before the fragment is committed, so the fragment is attached only after the value is in place.
 */
package com.cylerex.translate.ocr.result

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.photo.core.ocr.contrast.ContrastFragment
import app.photo.core.ocr.contrast.ResultViewModel
import app.photo.core.ocr.contrast.ViewModelFactory
import com.gyf.immersionbar.ImmersionBar
import com.photo.translation.R

class ContrastActivity : AppCompatActivity(R.layout.fragment_container_layout_1) {

    private val viewModel: ResultViewModel by viewModels(factoryProducer = { ViewModelFactory() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is true only when the night bits equal NIGHT_NO, so an undefined night mode counts
        // as dark and gives light status-bar text.
        val isLightMode =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_NO
        ImmersionBar.with(this).let {
            it.fitsSystemWindows(true)
            it.statusBarDarkFont(isLightMode)
            it.statusBarColor(R.color.actionbar_background_color)
            it.init()
        }

        // A missing extra, or one of another type under this key, yields null and leaves the view
        // model untouched.
        val complete =
            intent.extras?.getBinder("complete_result") as? CompleteTransfer
        val completeResult = complete?.completeResult
        if (complete != null && completeResult != null) {
            viewModel.completeResult.value = completeResult
        }
        // commitNow attaches the fragment synchronously, before onCreate returns.
        supportFragmentManager
            .fragmentFactory
            .instantiate(classLoader, ContrastFragment::class.java.name)
            .also {
                supportFragmentManager.beginTransaction().replace(R.id.container, it).commitNow()
            }

    }


}
