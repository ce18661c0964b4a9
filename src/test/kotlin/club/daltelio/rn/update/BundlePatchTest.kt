package club.daltelio.rn.update

import club.daltelio.rn.update.jbsdiff.InvalidHeaderException
import club.daltelio.rn.update.jbsdiff.Patch
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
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

    /** A BSDIFF40 patch with one control entry: add the byte differences, then the extra tail. */
    private fun bsdiff(old: ByteArray, new: ByteArray): ByteArray {
        fun offset(v: Int) = ByteArray(8) { i -> (v.toLong() shr (8 * i)).toByte() }
        fun bzip2(data: ByteArray) = ByteArrayOutputStream().also { out -> BZip2CompressorOutputStream(out).use { it.write(data) } }.toByteArray()
        val diffLength = minOf(old.size, new.size)
        val control = bzip2(offset(diffLength) + offset(new.size - diffLength) + offset(0))
        val diff = bzip2(ByteArray(diffLength) { (new[it] - old[it]).toByte() })
        val extra = bzip2(new.copyOfRange(diffLength, new.size))
        return "BSDIFF40".toByteArray() + offset(control.size) + offset(diff.size) + offset(new.size) + control + diff + extra
    }

    private fun file(name: String, data: ByteArray) = File(folder.root, name).apply { writeBytes(data) }

    @Test(expected = InvalidHeaderException::class)
    fun aPatchWithoutTheBsdiffMagicIsRefused() {
        val patch = bsdiff(old, new).also { it[0] = 'X'.code.toByte() }
        Patch.applyPatch(file("Home.jsbundle", old), File(folder.root, "out"), file("bad.patch", patch))
    }
}
