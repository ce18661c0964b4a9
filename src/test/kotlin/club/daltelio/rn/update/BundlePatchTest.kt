/*
 * Builds a valid bsdiff patch between two small bundle texts, corrupts its header, and expects
 * Patch.applyPatch to throw InvalidHeaderException; all files live in a per-test TemporaryFolder.
 */
package club.daltelio.rn.update

import club.daltelio.rn.bsdiff
import club.daltelio.rn.update.jbsdiff.InvalidHeaderException
import club.daltelio.rn.update.jbsdiff.Patch
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The bundle update's patch step refuses a patch with a broken header (RNBundleUpdateTest applies a good
 * one from the server).
 */
@RunWith(RobolectricTestRunner::class)
class BundlePatchTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val old = "// React Native bundle \"Home\", version 1\n".toByteArray()
    private val new = "// React Native bundle \"Home\", version 2 with more code\n".toByteArray()

    private fun file(name: String, data: ByteArray) = File(folder.root, name).apply { writeBytes(data) }

    @Test(expected = InvalidHeaderException::class)
    fun aPatchWithoutTheBsdiffMagicIsRefused() {
        // Byte 0 starts the bsdiff magic header, so changing that byte alone must make the patch
        // unreadable.
        val patch = bsdiff(old, new).also { it[0] = 'X'.code.toByte() }
        Patch.applyPatch(file("Home.jsbundle", old), File(folder.root, "out"), file("bad.patch", patch))
    }
}
