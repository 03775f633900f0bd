/*
 * Settings screen where the user picks Traditional Chinese, Simplified Chinese or English. A click
 * stores the choice in AppPreferences and switches the resources' locale. It then asks both splash
 * data models to initialise the app again. When Splash_DataModel reports that "InitApp" is done,
 * the host delegate is told to refresh and this screen pops itself. Views, checkmarks and click
 * listeners are set up in onViewCreated, and the splash model's delegate is set there too.
 */
package com.torsavio.hse28_2.Settings

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torsavio.hse28_2.Splash.model.SplashForOtherPlatformDataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.basic.View.ErrorHandlingFragment
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import prefs.AppPreferences
import java.util.Locale

class LanguageFragment : ErrorHandlingFragment(), View.OnClickListener, Splash_DataModelDelegate {

    private var delegate : Language_Delegate? = null

    private var toolBarBack: RelativeLayout? = null
    private var toolBarTitle: TextView? = null
    private var checkChi: ImageView? = null
    private var checkEng: ImageView? = null
    private var checkCn: ImageView? = null
    private var setChiLayout: RelativeLayout? = null
    private var setEngLayout: RelativeLayout? = null
    private var setCnLayout: RelativeLayout? = null

    private var languageSetChiContainer: LinearLayout? = null

    private val tag = "LanguageVC"

    /**
     * Lazily created from the fragment's context; if the context is null at first access, the null
     * result is cached and later calls through ?. are skipped.
     */
    private val splashDataModel by lazy { createSplashModel(this) }
    private val otherPlatformDataModel by lazy { createOtherPlatformModel(this) }

    /**
     * Builds the lambda the toolbar back button runs to pop this fragment.
     */
    private fun createPopAction(): () -> Unit = { popFragment(this) }

    private fun getSplashModel2() = splashDataModel

    private fun getOtherPlatformModel() = otherPlatformDataModel

    /**
     * Maps an app language to a Locale: both Chinese values become language "zh", with country
     * "HK" for Traditional, "CN" for Simplified and "EN" for English. Any other value v is used as
     * Locale(v, "HK"); for example, the Simplified value gives Locale("zh", "CN").
     */
    private fun applyLocale(context: Context, language: String) {

        // language format : zh-rHK/zh-rCN
        val locale =
            Locale(
                if(language == APP_LANG.Traditional_Chi.app_lang || language== APP_LANG.Simplified_Chi.app_lang)
                {
                    "zh"
                }
                else
                {
                    language
                }
                ,
                if (language == APP_LANG.Traditional_Chi.app_lang) "HK" else (if (language== APP_LANG.Simplified_Chi.app_lang) "CN" else if(language== APP_LANG.English.app_lang)"EN"else "HK"))

        val resources: Resources = context.getResources()
        val metrics: DisplayMetrics = resources.getDisplayMetrics()
        // Copies the current configuration so that only the locale changes.
        val configuration: Configuration = Configuration(resources.getConfiguration())
        configuration.setLocale(locale)
        context.createConfigurationContext(configuration)
        // Updates these Resources in place so later string lookups use the new locale.
        resources.updateConfiguration(configuration, metrics)
    }

    companion object {
        private fun getBackAction(fragment: LanguageFragment): () -> Unit {
            return fragment.createPopAction()
        }

        private fun popFragment(fragment: LanguageFragment) {
            // Skips the pop when the fragment is detached, because parentFragmentManager throws in
            // that state.
            if (!fragment.isAdded) return
            fragment.parentFragmentManager.popBackStack()
        }

        private fun createOtherPlatformModel(fragment: LanguageFragment): SplashForOtherPlatformDataModel? {
            return fragment.context?.let { com.torsavio.hse28_2.Splash.model.SplashForOtherPlatformDataModel(it) }
        }

        private fun createSplashModel(fragment: LanguageFragment): Splash_DataModel? {
            return fragment.context?.let { Splash_DataModel(it) }
        }
    }
    /**
     * Returns "LanguageVC", which is also what didSubmitSplash passes to the delegate.
     */
    fun getFragmentTag() : String{return this.tag }
    fun setDelegate(delegate: Language_Delegate?) {
        this.delegate = delegate
    }


    //--------------------FROM: Splash---------------------------
    override fun didFailWithError(errorCode:String?, errorMsg:String, fatal:Boolean, redirectTo:String?, dismissVCOnCancel:Boolean?) {

        // Ignores errors that arrive after the fragment is detached, and closes open dialogs
        // before showing the error.
        if (isAdded) {
            AppUtils.dismissFragmentDialogs(this)
            showError(errorMsg, errorCode, redirectTo)
        }

    }

    override fun didSubmitSplash(tag: Splash_DataModel.TAG) {
        // Only the InitApp completion is acted on: the delegate refreshes the screen named by this
        // fragment's tag, then this screen leaves the back stack.
        if (tag.name == "InitApp") {
            delegate?.doRefreshFragment(this.tag)
            if (isAdded) {
                parentFragmentManager.popBackStack()
            }

        }
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            // Traditional Chinese updates appLangHK only in HK mode; unlike the other two options,
            // it never writes appLangCN.
            R.id.language_set_chi -> {
                val lang = APP_LANG.Traditional_Chi
                AppPreferences.putString("appLang", lang.app_lang)
                if (AppPreferences.getString("CNorHKmode") == "HK") {
                    AppPreferences.putString("appLangHK", lang.app_lang)
                }
            }
            // Saves the general language, plus the per-mode key: appLangHK when CNorHKmode is
            // "HK", otherwise appLangCN.
            R.id.language_set_cn -> {
                val lang = APP_LANG.Simplified_Chi
                AppPreferences.putString("appLang", lang.app_lang)
                if (AppPreferences.getString("CNorHKmode") == "HK") {
                    AppPreferences.putString("appLangHK", lang.app_lang)
                } else {
                    AppPreferences.putString("appLangCN", lang.app_lang)
                }
            }
            R.id.language_set_eng -> {
                val lang = APP_LANG.English
                AppPreferences.putString("appLang", lang.app_lang)
                if (AppPreferences.getString("CNorHKmode") == "HK") {
                    AppPreferences.putString("appLangHK", lang.app_lang)
                } else {
                    AppPreferences.putString("appLangCN", lang.app_lang)
                }
            }

            else -> {}
        }
        // Reads appLang back so the locale matches what was just stored; a click on any other view
        // still applies the current value and re-runs init.
        if (isAdded) {
            val context = requireContext()
            val lang= AppPreferences.getString("appLang")
            applyLocale(context = context, lang)

        }

        // Starts re-initialisation; Splash_DataModel reports completion in didSubmitSplash, or
        // failure in didFailWithError.
        getSplashModel2()?.initApp()
        getOtherPlatformModel()?.requestInitApp()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_language, container, false)

    }

    override fun onDestroy() {
        AppUtils.removeFragmentById(this, id)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolBarBack = requireView().findViewById(R.id.rl_tool_bar_back)
        toolBarTitle = requireView().findViewById(R.id.tv_tool_bar_title)
        checkCn = requireView().findViewById(R.id.Img_check_cn)
        checkEng = requireView().findViewById(R.id.Img_check_eng)
        checkChi = requireView().findViewById(R.id.Img_check_chi)
        setChiLayout = requireView().findViewById(R.id.language_set_chi)
        setEngLayout = requireView().findViewById(R.id.language_set_eng)
        setCnLayout = requireView().findViewById(R.id.language_set_cn)

        languageSetChiContainer = requireView().findViewById(R.id.ll_language_set_chi)
        toolBarTitle?.text = getString(R.string.settings_language)

        toolBarBack?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                getBackAction(this@LanguageFragment).invoke()
            }
        })

        // The Traditional Chinese option is shown only when isWithinSubnet is true; it defaults to
        // hidden.
        languageSetChiContainer?.visibility = if(AppPreferences.getBoolean("isWithinSubnet",false)){
            View.VISIBLE
        }
        else{
            View.GONE
        }
        // The stored language selects which single checkmark to show; a value other than "en",
        // "zh" or "cn" shows none.
        when(AppPreferences.getStringOrDefault("appLang", APP_LANG.Unknow.app_lang ))
        {
            "en" -> {
                checkEng?.visibility = View.VISIBLE
            }
            "zh" -> {
                checkChi?.visibility = View.VISIBLE
            }
            "cn" -> {
                checkCn?.visibility = View.VISIBLE
            }
        }
        // Only the splash model gets this fragment as its delegate, so its InitApp result and its
        // errors arrive here.
        getSplashModel2()?.delegate = this

        setChiLayout?.setOnClickListener(this)
        setEngLayout?.setOnClickListener(this)
        setCnLayout?.setOnClickListener(this)
    }


}
