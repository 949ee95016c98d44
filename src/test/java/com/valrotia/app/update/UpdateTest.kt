/*
 * Covers app updates at two levels. Through MainActivity, it checks the silent check at launch,
 * the menu check, the download, and the install or settings intent. Directly, it calls
 * Updater.check and Updater.download. A MockWebServer started before each test replaces
 * Updater.baseUrl, which is global state and is restored afterwards. The server answers requests
 * strictly in the order they were enqueued, so every test enqueues one response per expected
 * request: the launch check comes first, then the menu check, then the download.
 */
package com.valrotia.app.update

import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valrotia.app.MainActivity
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 11: the update flow from the workouts menu, and the Updater's branches. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = MockWebServer()
    private val defaultUrl = Updater.baseUrl
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * toByte wraps every 256 values, giving a patterned body, so a truncated, padded or shuffled
     * download fails assertArrayEquals.
     */
    private val apk = ByteArray(200_000) { it.toByte() }

    /**
     * The apk field is a bare file name, which check resolves against baseUrl, as the expected
     * UpdateInfo shows.
     */
    private fun latest(code: Int) = MockResponse().setBody(
        """{"versionCode":$code,"versionName":"1.$code","notes":"Notas da 1.$code","apk":"valrotia-1.$code.apk"}""",
    )

    private fun waitFor(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Before
    fun startServer() {
        server.start()
        // The url ends in "/", so relative file names resolve under the server root.
        Updater.baseUrl = server.url("/").toString()
    }

    @After
    fun reset() {
        Updater.baseUrl = defaultUrl
        server.shutdown()
    }

    @Test
    fun checkDownloadAndInstallFromTheMenu() {
        server.enqueue(latest(2)) // the silent check at launch: up to date
        server.enqueue(latest(3))
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        // With install permission granted, Instalar opens the installer directly.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(5_000) { server.requestCount == 1 }
            // Allows up to 1 s for a dialog, and runCatching swallows the timeout, so the
            // assertion below shows that the up-to-date launch check stays silent.
            runCatching { rule.waitUntil(1_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() } }
            rule.onNode(isDialog()).assertDoesNotExist()

            rule.onNodeWithContentDescription("Menu").performClick()
            rule.onNodeWithText("Check for updates").performClick()
            waitFor("Nova versão 1.3")
            rule.onNodeWithText("Notas da 1.3").assertExists()
            rule.onNodeWithText("Baixar e instalar").performClick()
            waitFor("Baixado")
            rule.onNodeWithText("Instalar").performClick()
            // A view intent with the APK MIME type and a content URI for the downloaded file under
            // the app's file provider.
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("content://com.valrotia.app.fileprovider/updates/valrotia-1.3.apk", install.dataString)

            // Without permission, the same button opens the unknown-sources settings for this
            // package.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
            rule.onNodeWithText("Instalar").performClick()
            val settings = shadowOf(app).nextStartedActivity
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
            assertEquals("package:com.valrotia.app", settings.dataString)
        }
    }

    @Test
    fun manualCheckSaysUpToDateOrFailsWithRetry() {
        server.enqueue(latest(2))
        server.enqueue(latest(2))
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(5_000) { server.requestCount == 1 }
            rule.onNodeWithContentDescription("Menu").performClick()
            rule.onNodeWithText("Check for updates").performClick()
            waitFor("Tudo em dia")
            rule.onNodeWithText("OK").performClick()
            // With the server stopped, the next check cannot connect and shows the failure with a
            // retry button.
            server.shutdown()
            rule.onNodeWithContentDescription("Menu").performClick()
            rule.onNodeWithText("Check for updates").performClick()
            waitFor("Não deu certo")
            rule.onNodeWithText("Tentar de novo").assertExists()
        }
    }

    @Test
    fun updaterChecksAndDownloads(): Unit = runBlocking {
        server.enqueue(latest(3))
        server.enqueue(latest(2))
        server.enqueue(MockResponse().setResponseCode(500))
        // A code of 3 counts as newer and yields info; the 2 that follows gives null, and the 500
        // surfaces as IOException.
        val info = Updater.check()!!
        assertEquals(UpdateInfo(3, "1.3", "Notas da 1.3", server.url("/valrotia-1.3.apk").toString()), info)
        assertNull(Updater.check())
        assertThrows(IOException::class.java) { runBlocking { Updater.check() } }

        // The first body has a known length, so progress rises as fractions; the chunked body has
        // none, so the callback gets only -1.
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        server.enqueue(MockResponse().setChunkedBody(Buffer().write(apk), 4096))
        val known = mutableListOf<Float>()
        assertArrayEquals(apk, Updater.download(app, info) { known += it }.readBytes())
        // known.toString() is the failure message; the list must have several strictly rising
        // values above 0, ending at 1.
        assertTrue(known.toString(), known.size > 1 && known.first() > 0f && known.zipWithNext().all { (a, b) -> a < b })
        assertEquals(1f, known.last())
        val unknown = mutableListOf<Float>()
        assertArrayEquals(apk, Updater.download(app, info) { unknown += it }.readBytes())
        assertEquals(listOf(-1f), unknown)
    }
}
