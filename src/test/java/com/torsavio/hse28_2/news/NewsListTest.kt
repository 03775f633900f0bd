package com.torsavio.hse28_2.news

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.news.Controller.NewsDetailViewController
import com.torsavio.hse28_2.news.Controller.NewsListTableViewController
import com.torsavio.hse28_2.news.Controller.NewsListViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import java.net.URLEncoder
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Home's news shortcut (tv_home_news, category 4122) goes through url_check to the news list, whose rows
 * come from the items LiveData through the list binding (bindNews) into the list's adapter: the
 * replacement's category-4122 titles are listed and none of the others.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class NewsListTest {

    private fun list(manager: FragmentManager): NewsListTableViewController? =
        manager.fragments.firstNotNullOfOrNull { f: Fragment -> f as? NewsListTableViewController ?: list(f.childFragmentManager) }

    @Test
    fun homeNewsShortcutOpensTheNewsOfItsCategory() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.requireView().findViewById<View>(R.id.tv_home_news).performClick()

        // The shortcut opens category 4122; the replacement answers with that category's news only.
        val news = InputStreamReader(javaClass.getResourceAsStream("/backend/news.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        val (wanted, others) = news.partition { it["cat_id"].asString == "4122" }
        val titles = wanted.map { it["title"].asString }
        // The rows the screen itself lays out (on a 360x1200 dp screen, as the list shows them).
        val shown = AppStart.waitFor { AppStart.texts(list(activity.supportFragmentManager)?.recyclerView).takeIf { it.containsAll(titles) } }
        assertNotNull("news list not shown: ${list(activity.supportFragmentManager)?.view?.let { AppStart.texts(it) }} ${AppStart.dialogText()}", shown)
        assertTrue("other categories listed: $shown", others.none { it["title"].asString in shown!! })
        // A row's title opens its article over the list.
        val row = list(activity.supportFragmentManager)!!.recyclerView!!.getChildAt(0)
        val title = AppStart.texts(row).first()
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val article = AppStart.waitFor { activity.findViewById<RecyclerView>(R.id.rv_news_detail)?.takeIf { it.isShown && title in AppStart.texts(it) } }
        assertNotNull("the article \"$title\" did not open: ${AppStart.texts(activity.findViewById(R.id.rv_news_detail))}", article)
    }

    @Test
    fun theCategoryMenuListsTheCategoriesAndATapNarrowsTheNewsToIt() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.requireView().findViewById<View>(R.id.tv_home_news).performClick()

        val news = InputStreamReader(javaClass.getResourceAsStream("/backend/news.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        // Once the shortcut's own category is listed, the menu across the top names every category.
        AppStart.waitFor { AppStart.texts(list(activity.supportFragmentManager)?.recyclerView).takeIf { t -> news.any { it["cat_id"].asString == "4122" && it["title"].asString in t } } }
        val menu = AppStart.waitFor { activity.findViewById<RecyclerView>(R.id.rv_news_main_menu)?.takeIf { m -> AppStart.texts(m).containsAll(news.map { it["cat"].asString }.distinct()) } }
        assertNotNull("news categories not shown: ${AppStart.texts(activity.findViewById(R.id.rv_news_main_menu))}", menu)
        (0 until menu!!.childCount).map { menu.getChildAt(it).findViewById<TextView>(R.id.filter_name) }
            .first { it.text == "Mortgage" }.let { it.parent as View }.performClick()

        val (wanted, others) = news.partition { it["cat"].asString == "Mortgage" }
        val shown = AppStart.waitFor { AppStart.texts(list(activity.supportFragmentManager)?.recyclerView).takeIf { t -> t.containsAll(wanted.map { it["title"].asString }) } }
        assertNotNull("mortgage news not listed: ${AppStart.texts(list(activity.supportFragmentManager)?.recyclerView)}", shown)
        assertTrue("other categories listed: $shown", others.none { it["title"].asString in shown!! })
    }

    @Test
    fun anArticleLinkShowsTheArticleUnderItsTitleAndItsCategoryByName() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        val article = InputStreamReader(javaClass.getResourceAsStream("/backend/news.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }.first()
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/news/detail/${article["id"].asString}")
        fun body(): RecyclerView? = activity.findViewById(R.id.rv_news_detail)
        // The list below the toolbar: the title and its byline (source); the text itself goes into a WebView, whose
        // script Robolectric does not run.
        val shown = AppStart.waitFor {
            body()?.takeIf { rv -> AppStart.texts(rv).let { t -> article["title"].asString in t && t.any { article["source"].asString in it } } }
        }
        assertNotNull("the article is not shown: ${AppStart.texts(body())}", shown)
        // The category tag reads the category's name, not its search address.
        val tags = AppStart.waitFor { AppStart.texts(body()).takeIf { t -> t.any { it.trim() == article["cat"].asString } } }
        assertNotNull("the category is not shown by name: ${AppStart.texts(body())}", tags)
        assertTrue("a search address is shown: $tags", tags!!.none { "cat_id=" in it })
        // The text's WebView holds the site's page container, which defines the __fromNativeApp that the app waits
        // for; the page's answer to that check ("true") lets the app hand the article's text to it.
        val web = AppStart.waitFor { body()?.findViewById<ViewGroup>(R.id.web_view_container)?.getChildAt(0) as? WebView }
        val page = shadowOf(web)
        assertTrue("the page defines no __fromNativeApp: ${page.lastLoadDataWithBaseURL?.data}",
            page.lastLoadDataWithBaseURL?.data.orEmpty().contains("function __fromNativeApp("))
        page.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        val call = AppStart.waitFor { page.lastEvaluatedJavascript?.takeIf { it.startsWith("javascript:__fromNativeApp('property', 'updateHtmlBodyContent'") } }
        assertTrue("the article's text was not handed to the page: ${page.lastEvaluatedJavascript}",
            call.orEmpty().contains(URLEncoder.encode(article["content"].asString, "utf-8").replace("+", "%20")))
    }

    @Test
    fun anArticlesLikeIsTappedUnderItAndCounted() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        fun open() = home!!.navigationDelegate.openUrl("https://www.primary.example/en/news/detail/503")
        fun page(): View? = activity.supportFragmentManager.fragments.filterIsInstance<NewsDetailViewController>().lastOrNull()?.view
        fun like(): View? = page()?.findViewById<View>(R.id.ll_news_detail_like)?.takeIf { it.isShown && it.height > 0 }
        open()
        // The bar under the article: Share, WhatsApp and Like, each with its word and a size to tap.
        assertNotNull("no Like to tap: ${AppStart.texts(page())}", AppStart.waitFor { like()?.takeIf { AppStart.texts(it) == listOf("Like") && it.hasOnClickListeners() } })
        assertTrue(listOf(R.id.ll_news_detail_share, R.id.ll_news_detail_whatsapp_share).all { page()!!.findViewById<View>(it).height > 0 })
        AppStart.waitFor(1000) { null } // the article's read counter goes first
        like()!!.performClick()
        assertFalse("the Like can be tapped again", like()!!.isEnabled)
        // Back, and the article again: it reads 1 like, and its Like stays spent.
        page()!!.findViewById<View>(R.id.rl_tool_bar_back).performClick()
        AppStart.waitFor { if (page() == null) true else null }
        open()
        assertNotNull("the like was not counted: ${AppStart.texts(page())}",
            AppStart.waitFor { like()?.takeIf { !it.isEnabled && AppStart.texts(page()).any { t -> t.trim().endsWith(" 1") } } })
    }

    @Test
    fun anArticlesCategoryOpensItsNewsOverTheWholeArticle() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/news/detail/503")
        val article = AppStart.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<NewsDetailViewController>().lastOrNull()?.takeIf { it.view != null } }!!
        // The category tag under the title links to that category's news, which opens over the article's page.
        val tag = AppStart.waitFor { article.view?.findViewById<ViewGroup>(R.id.lb_tags_list)?.let { t -> (0 until t.childCount).map(t::getChildAt).firstOrNull { it.hasOnClickListeners() } } }
        assertNotNull("no category tag to tap: ${AppStart.texts(article.view)}", tag)
        tag!!.performClick()
        val opened = AppStart.waitFor { article.childFragmentManager.fragments.filterIsInstance<NewsListViewController>().firstOrNull()?.view?.takeIf { it.isShown } }
        assertNotNull("the category's news did not open: ${AppStart.texts(article.view)}", opened)
        val page = article.requireView()
        assertTrue("the news opened in ${opened!!.width}x${opened.height} of the page's ${page.width}x${page.height}", opened.width == page.width && opened.height == page.height)
        // It lists that category's news alone (Policy: 503, 507, 511).
        assertNotNull("the category's news is not listed alone: ${AppStart.texts(opened)}", AppStart.waitFor {
            AppStart.texts(opened).takeIf { t -> "Office vacancy rate falls" in t && "Rental index reaches new high" !in t && "Home prices edge up for third month" !in t } })
        // Back returns to the article.
        activity.onBackPressedDispatcher.onBackPressed()
        assertNotNull("Back did not return to the article", AppStart.waitFor { article.takeIf { it.childFragmentManager.fragments.isEmpty() && page.findViewById<View>(R.id.rv_news_detail).isShown } })
    }
}
