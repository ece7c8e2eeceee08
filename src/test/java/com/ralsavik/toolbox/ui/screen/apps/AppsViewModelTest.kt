/*
 * Tests AppsViewModel wired by hand over the real InstalledAppsRepositoryImpl and an in-memory
 * Room database. Three fake packages are registered in the shadow package manager, and the query
 * "org.test" limits the list to them. Every test waits for asynchronous results with `until`,
 * which runs the main looper between checks. The tests cover searching, filtering and sorting,
 * selection, XAPK and encrypted APK export, quick share, and bulk uninstall. Export results are
 * read back from the app's external "exports" directory.
 */
package com.ralsavik.toolbox.ui.screen.apps

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.data.crypto.BackupCryptoManager
import com.ralsavik.toolbox.data.local.db.AppDatabase
import com.ralsavik.toolbox.data.preferences.UserPreferences
import com.ralsavik.toolbox.data.repository.InstalledAppsRepositoryImpl
import com.ralsavik.toolbox.data.repository.OperationLogger
import com.ralsavik.toolbox.data.security.ApkTrackerScanner
import com.ralsavik.toolbox.domain.model.ExportFormat
import com.ralsavik.toolbox.domain.usecase.ExportAppUseCase
import com.ralsavik.toolbox.domain.usecase.ObserveInstalledAppsUseCase
import com.ralsavik.toolbox.domain.usecase.UninstallAppsUseCase
import java.io.DataInputStream
import java.io.File
import java.util.zip.ZipFile
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Apps jobs through AppsViewModel over the real InstalledAppsRepositoryImpl. */
@RunWith(RobolectricTestRunner::class)
class AppsViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Main-thread queries are allowed because the looper-driven flow here can touch the DAO from
     * the main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private lateinit var vm: AppsViewModel
    /**
     * Re-reads the current state on every access, so assertions always see the latest value.
     */
    private val ui get() = vm.state.value
    private val shown get() = ui.filteredApps.map { it.packageName }

    /**
     * Writes a base APK of `size` bytes, whose contents are byte values counting up, plus one
     * 100-byte `split_<name>.apk` per split. It then registers the package with those paths and
     * the given install time.
     */
    private fun install(pkg: String, label: String, size: Int, installed: Long, system: Boolean = false, splits: List<String> = emptyList()) {
        val dir = File(app.filesDir, pkg).apply { mkdirs() }
        fun apk(name: String, bytes: Int) = File(dir, "$name.apk").apply { writeBytes(ByteArray(bytes) { it.toByte() }) }.path
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = "1.0"
            firstInstallTime = installed
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                sourceDir = apk("base", size)
                if (splits.isNotEmpty()) {
                    splitNames = splits.toTypedArray()
                    splitSourceDirs = splits.map { apk("split_$it", 100) }.toTypedArray()
                }
                if (system) flags = ApplicationInfo.FLAG_SYSTEM
            }
        })
    }

    @Before
    fun setUp() {
        // Base sizes are alpha 3000, beta 1000 plus two splits, and gamma 2000, with install times
        // beta newest, then gamma, then alpha. Gamma is the only system app.
        install("org.test.alpha", "Alpha", 3000, 1_000)
        install("org.test.beta", "Beta Game", 1000, 3_000, splits = listOf("config.arm64_v8a", "config.ru"))
        install("org.test.gamma", "Gamma", 2000, 2_000, system = true)
        val repo = InstalledAppsRepositoryImpl(app, OperationLogger(db), BackupCryptoManager(app), UserPreferences(app), ApkTrackerScanner())
        vm = AppsViewModel(ObserveInstalledAppsUseCase(repo), UninstallAppsUseCase(repo), ExportAppUseCase(repo), UserPreferences(app), app)
        // "org.test" restricts the list to these three packages; `until` waits for them to load.
        vm.setQuery("org.test")
        until { shown.size == 3 }
    }

    @After
    fun tearDown() = db.close()

    /**
     * Polls up to 1000 times with 10 ms sleeps, idling the main looper each round. It returns
     * without failing, which leaves the asserts that follow to report a timeout.
     */
    private fun until(check: () -> Boolean) {
        repeat(1000) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Opens the export dialog for `pkg`, applies the option transform and confirms. It then waits
     * until the dialog stops processing, and a closed dialog counts as done, since `null != true`.
     */
    private fun export(pkg: String, options: (ExportOptions) -> ExportOptions) {
        vm.exportApp(pkg)
        vm.updateExportOptions(options)
        vm.confirmExport()
        until { ui.pendingExport?.isProcessing != true }
    }

    private fun exports() = app.getExternalFilesDir("exports")!!.listFiles()!!.map { it.name }.sorted()

    @Test
    fun `the list is searched, filtered, sorted and selected`() {
        // With no sort chosen, the order here is alpha, beta, gamma.
        assertEquals(listOf("org.test.alpha", "org.test.beta", "org.test.gamma"), shown)
        // Beta's size is 1000 + 2 × 100 = 1200, so split APKs are counted in the app size.
        assertEquals(1200L, ui.filteredApps[1].sizeBytes)
        // "game" matches only the label "Beta Game".
        vm.setQuery("game")
        assertEquals(listOf("org.test.beta"), shown)
        vm.setQuery("nothing such")
        assertTrue(shown.isEmpty())
        vm.setQuery("org.test")
        vm.setFilter(AppFilter.SYSTEM)
        assertEquals(listOf("org.test.gamma"), shown)
        vm.setFilter(AppFilter.USER)
        assertEquals(listOf("org.test.alpha", "org.test.beta"), shown)
        vm.setFilter(AppFilter.ALL)
        vm.setSort(AppSort.SIZE_DESC)
        // Largest first: alpha 3000, gamma 2000, beta 1200.
        assertEquals(listOf("org.test.alpha", "org.test.gamma", "org.test.beta"), shown)
        vm.setSort(AppSort.INSTALLED_DATE_DESC)
        // Newest first: beta 3000, gamma 2000, alpha 1000.
        assertEquals(listOf("org.test.beta", "org.test.gamma", "org.test.alpha"), shown)
        vm.toggleSelection("org.test.alpha")
        vm.toggleSelection("org.test.beta")
        // Toggling alpha a second time removes it, leaving only beta selected.
        vm.toggleSelection("org.test.alpha")
        assertEquals(setOf("org.test.beta"), ui.selectedPackages)
        vm.clearSelection()
        assertTrue(ui.selectedPackages.isEmpty())
    }

    @Test
    fun `the selected apps are exported as XAPK with their splits and manifest json`() {
        vm.toggleSelection("org.test.alpha")
        vm.toggleSelection("org.test.beta")
        vm.openExportSelected()
        vm.updateExportOptions(SetXapkFormat)
        vm.confirmExport()
        until { ui.pendingExport == null }
        // One file per selected app, named package-version.xapk.
        assertEquals(listOf("org.test.alpha-1.0.xapk", "org.test.beta-1.0.xapk"), exports())
        ZipFile(File(app.getExternalFilesDir("exports"), "org.test.beta-1.0.xapk")).use { zip ->
            assertEquals(
                listOf("base.apk", "config.arm64_v8a.apk", "config.ru.apk", "manifest.json"),
                zip.entries().toList().map { it.name },
            )
            val manifest = JSONObject(zip.getInputStream(zip.getEntry("manifest.json")).reader().readText())
            assertEquals("org.test.beta", manifest.getString("package_name"))
            assertEquals("Beta Game", manifest.getString("name"))
            // The manifest lists three entries while the app has two splits.
            assertEquals(3, manifest.getJSONArray("split_apks").length())
            // The base entry is stored with exactly the 1000 bytes of the source APK.
            assertEquals(1000, zip.getInputStream(zip.getEntry("base.apk")).readBytes().size)
        }
    }

    @Test
    fun `sharing an app quickly exports its APK and offers it to other apps`() {
        vm.shareAppQuickly("org.test.beta")
        // Quick share starts an activity whose EXTRA_INTENT is an ACTION_SEND carrying a
        // FileProvider URI.
        until { shadowOf(app).peekNextStartedActivity() != null }
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.ralsavik.toolbox.fileprovider", uri.authority)
        assertEquals(listOf("org.test.beta-1.0.apk"), exports())
        // Only the 1000-byte base APK is exported, and none of the splits.
        assertEquals(1000L, File(app.getExternalFilesDir("exports"), "org.test.beta-1.0.apk").length())
    }

    @Test
    fun `an APK exported with a password is written encrypted, a short password is refused`() {
        // The transforms apply innermost first: APK format, then encryption on, then the password.
        // "short" has 5 characters and is refused with the 8-character minimum message.
        export("org.test.alpha") { SetPassword("short")(SetEncryptWithPassword(true)(SetApkFormat(it))) }
        assertEquals(app.getString(R.string.error_passphrase_short, 8), ui.pendingExport?.error)
        // The refused dialog is dismissed, so the second export starts from a fresh dialog.
        vm.dismissExport()
        export("org.test.alpha") { SetPassword("long enough")(SetEncryptWithPassword(true)(SetApkFormat(it))) }
        assertNull(ui.pendingExport)
        // An encrypted export gets the .ctaes extension instead of .apk.
        assertEquals(listOf("org.test.alpha-1.0.ctaes"), exports())
        val file = File(app.getExternalFilesDir("exports"), "org.test.alpha-1.0.ctaes")
        // DataInputStream reads the first four bytes big-endian, and they must equal the header
        // value the test expects.
        assertEquals(0x43544258, DataInputStream(file.inputStream()).use { it.readInt() })
        // The output is longer than alpha's 3000-byte plain APK.
        assertTrue(file.length() > 3000)
    }

    @Test
    fun `uninstalling the selected apps asks the system and the removed apps leave the list`() {
        vm.toggleSelection("org.test.alpha")
        vm.toggleSelection("org.test.gamma")
        vm.openBulkDialog()
        assertTrue(ui.bulkDialogShown)
        vm.uninstallSelected()
        // Confirming closes the dialog and clears the selection at once, before the system
        // answers.
        assertTrue(!ui.bulkDialogShown && ui.selectedPackages.isEmpty())
        until { shadowOf(app).peekNextStartedActivity() != null }
        // One ACTION_DELETE request per selected package. The order is not assumed, so the data
        // strings are compared as a set.
        val requests = List(2) { shadowOf(app).nextStartedActivity }
        assertEquals(listOf(Intent.ACTION_DELETE, Intent.ACTION_DELETE), requests.map { it.action })
        assertEquals(setOf("package:org.test.alpha", "package:org.test.gamma"), requests.map { it.dataString }.toSet())
        // The system's answer: the packages are gone and PACKAGE_REMOVED is broadcast.
        for (pkg in listOf("org.test.alpha", "org.test.gamma")) {
            shadowOf(app.packageManager).deletePackage(pkg)
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$pkg")))
        }
        // The PACKAGE_REMOVED broadcasts make the list reload without the removed apps.
        until { shown.size == 1 }
        assertEquals(listOf("org.test.beta"), shown)
    }
}
