/*
 * Checks the React Native bundle hot update: a patch for the "Home" bundle is served and must
 * either become the new bundle or be rejected on a checksum mismatch. bsdiff builds a patch that
 * the update can apply, and configWithPatch packs it into a zip with the config's icon font,
 * routes that zip on the stub server and writes its checksums into the next config version. update
 * passes the config to RNUpdateManager's private handler, as its version check would. The tests
 * then poll until the bundle on disk changes, or until a BundleFailEvent reaches the subscriber
 * registered for this test.
 */
package club.daltelio.rn

import club.daltelio.TestFFApplication
import android.os.Looper
import club.daltelio.FFApplication
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.rn.update.RNBundleManager
import club.daltelio.rn.update.RNUpdateManager
import club.daltelio.rn.update.event.BundleFailEvent
import club.daltelio.rn.update.model.ConfigInfo
import club.daltelio.stubserver.StubServer
import com.google.gson.Gson
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A bsdiff patch (BSDIFF40, bzip2 blocks) with one control entry turning old into new. */
internal fun bsdiff(old: ByteArray, new: ByteArray): ByteArray {
    // Eight bytes, least significant first: offset(5) is 05 followed by seven zero bytes. Every
    // value passed here is non-negative.
    fun offset(v: Int) = ByteArray(8) { i -> (v.toLong() shr (8 * i)).toByte() }
    fun bzip2(data: ByteArray) = ByteArrayOutputStream().also { out -> BZip2CompressorOutputStream(out).use { it.write(data) } }.toByteArray()
    // With one control entry, the first diffLength bytes come from old plus the diff, and the rest
    // of new is copied from the extra block. For example, with a 10-byte old file and the 41-byte
    // newHome, diffLength is 10, the diff is new[i]-old[i] for i below 10, and the extra block
    // holds the last 31 bytes of new.
    val diffLength = minOf(old.size, new.size)
    // The control entry says: add diffLength bytes, copy new.size - diffLength extra bytes, then
    // seek old by 0.
    val control = bzip2(offset(diffLength) + offset(new.size - diffLength) + offset(0))
    val diff = bzip2(ByteArray(diffLength) { (new[it] - old[it]).toByte() })
    val extra = bzip2(new.copyOfRange(diffLength, new.size))
    // Layout: the magic text, the compressed sizes of the control and diff blocks, the size of the
    // output, then the three blocks.
    return "BSDIFF40".toByteArray() + offset(control.size) + offset(diff.size) + offset(new.size) + control + diff + extra
}

/**
 * The bundle hot-update: a config whose "Home" bundle comes as a bsdiff patch in a zip from the
 * stub server; the app downloads it, applies the patch and checks the MD5.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RNBundleUpdateTest {
    private val newHome = "// React Native bundle \"Home\", version 2\n".toByteArray()
    @Volatile
    private var failures = 0

    @Subscribe
    fun onFail(event: BundleFailEvent) {
        failures++
    }

    /**
     * Lowercase hex zero-padded to 32 digits, so a digest with leading zero bytes still gives 32
     * characters.
     */
    private fun md5(data: ByteArray) = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(data)))

    private fun zip(vararg entries: Pair<String, ByteArray>) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it.first)); zip.write(it.second); zip.closeEntry() } }
    }.toByteArray()

    @Before
    fun listen() {
        // Registered per test and unregistered in @After, so failure events from one test do not
        // reach an earlier instance.
        EventBus.getDefault().register(this)
    }

    @After
    fun stopListening() {
        EventBus.getDefault().unregister(this)
    }

    /** One above the version in use, so the update is newer whatever ran before. */
    private val nextVersion by lazy { (RNBundleManager.currentRnVersion.toInt() + 1).toString() }

    /**
     * The next version of the asset config with "Home" as a patch (in a zip with the icon font, served by
     * the stub server) whose result must have [targetMd5].
     */
    private fun configWithPatch(zipName: String, patch: ByteArray, targetMd5: String): JSONObject {
        // The app's bundled config is the starting point, so every bundle except Home keeps its
        // shipped entry.
        val config = JSONObject(FFApplication.instance.assets.open("bundle/config.json").reader().readText())
        // Downloads are pointed at the stub server's rn/ path, and env is taken from the stored
        // React Native environment in lower case.
        config.put("version", nextVersion).put("baseURI", TestFFApplication.server.baseUrl + "rn/")
                .put("env", PreferenceStorageUtils.getInstance().rnNativeEnvironment.toLowerCase())
        val bundles = config.getJSONArray("bundles")
        // the package also brings the icon font the config names
        val font = "raw/" + config.getJSONObject("font").getString("ttfMD5") + ".ttf"
        val zip = zip("Home.patch" to patch, font to FFApplication.instance.assets.open("bundle/$font").readBytes())
        for (i in 0 until bundles.length()) {
            val item = bundles.getJSONObject(i)
            if (item.getString("name") == "Home") {
                // md5 checks the downloaded zip, bundleMD5 is what the patched bundle must hash
                // to, targetZipMD5 is the MD5 of newHome, and uri is the zip's name under baseURI.
                item.put("patch", true).put("md5", md5(zip)).put("bundleMD5", targetMd5)
                        .put("targetZipMD5", md5(newHome)).put("uri", zipName)
            }
        }
        // Serves the zip under the name that the Home entry's uri points to.
        TestFFApplication.server.route("rn/$zipName") { StubServer.Reply.bytes(zip, "application/zip") }
        return config
    }

    /**
     * Hands the config to the update manager as its version-check handler does. The check itself
     * goes to a fixed https host, which the stub server cannot stand in for.
     */
    private fun update(config: JSONObject) {
        val info = Gson().fromJson(config.toString(), ConfigInfo::class.java)
        // fixJsBundlePath is applied to the parsed config before it is handed over.
        info.fixJsBundlePath()
        // The manager is marked as updating before its private handleConfigInfo is called through
        // reflection.
        RNUpdateManager.setUpdating(true)
        RNUpdateManager::class.java.getDeclaredMethod("handleConfigInfo", ConfigInfo::class.java)
                .apply { isAccessible = true }.invoke(RNUpdateManager, info)
    }

    /**
     * Polls up to 300 times with a 100 ms sleep, about 30 seconds; the final assertTrue fails the
     * test if the condition still does not hold.
     */
    private fun await(condition: () -> Boolean) {
        for (i in 0 until 300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        assertTrue(condition())
    }

    @Test
    fun aPatchFromTheServerEndsInTheNewBundleOnDisk() {
        val old = File(RNBundleManager.getBundlePath("Home")!!).readBytes()
        update(configWithPatch("Home.good.patch.zip", bsdiff(old, newHome), md5(newHome)))
        // Success is visible first as Home's recorded MD5 becoming newHome's, then as the file
        // content and the stored version.
        await { RNBundleManager.getBundleItem("Home")!!.bundleMD5 == md5(newHome) }
        assertArrayEquals(newHome, File(RNBundleManager.getBundlePath("Home")!!).readBytes())
        await { RNBundleManager.currentRnVersion == nextVersion }
        assertEquals(0, failures)
    }

    @Test
    fun aPatchWhoseResultHasAnotherMd5IsRefused() {
        val oldPath = RNBundleManager.getBundlePath("Home")!!
        val old = File(oldPath).readBytes()
        // The patch itself is correct, but the expected MD5 belongs to other text, so the patched
        // result must be rejected.
        update(configWithPatch("Home.bad.patch.zip", bsdiff(old, newHome), md5("something else".toByteArray())))
        await { failures > 0 }
        assertEquals(oldPath, RNBundleManager.getBundlePath("Home"))
        assertArrayEquals(old, File(oldPath).readBytes())
        // The old content's MD5 in the path is swapped for the rejected MD5, so no file may exist
        // under the name the rejected result would have had.
        assertFalse(File(oldPath.replace(md5(old), md5("something else".toByteArray()))).exists())
    }
}
