/*
 * Builds the Android share intent for a prepared preview result, choosing the kind of intent from
 * the result's runtime type. createIntent is the entry point: a Bitmap is written as a PNG into a
 * cache subfolder and shared as a stream, a String is shared as plain text, and any other type
 * yields null. Both paths put the same kind of message in EXTRA_TEXT through resolveText, which
 * hands the title, an item's text and a divider to the injected ShareSemantics. The two intent
 * builders are open so subclasses can replace them.
 */
package e.c.a0.k.intent

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import app.share.data.ShareData
import com.app.share.feature.semantics.ShareSemantics
import com.selbero.azimov.R
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.agenda.ZipHelper
import com.selbero.azimov.model.ModelCache
import java.io.File
import java.io.FileOutputStream

/**
 * Creates a share intent for sharing the preview
 */
open class ShareIntentFactory(private val context: Context, private val semantics: ShareSemantics) {

    private fun resolveText(data: ShareData, divider:String):String {
       val subject = data.title
       // The preferred item's text wins; if the preferred item is missing or its text is null, the
       // default item's text is used, and if both are null an empty string is passed.
       val url = (data.preferredItem?.text ?: data.defaultItem?.text) ?: ""
       return semantics.buildText(subject, url, divider)
    }

    /**
     * Returns null for a null result or any type other than Bitmap or String, and callers treat
     * that as a failure.
     */
    open fun createIntent(shareData: ShareData, result: Any?): Intent? {
        return when (result) {
            is Bitmap -> createImageIntent(shareData, result)
            is String -> createTextIntent(shareData, result)
            else -> null
        }
    }

    protected open fun createImageIntent(shareData: ShareData, bitmap: Bitmap): Intent {

        val dir = ModelCache.getCacheDirectory(context)
        val fileDir = File(dir, context.getString(R.string.shared_images_folder))
        ZipHelper.prepareDirectory(fileDir)
        // File name prefix: title with non-alphanumerics replaced, at most 20 chars, ending in '-'
        val fileName = Regex("[^A-Za-z0-9]").replace(shareData.title, "-")
        val cutEnd = minOf(20, fileName.length)
        val cut =fileName.substring(0,cutEnd)

        // createTempFile rejects prefixes shorter than three characters, so padEnd fills them with
        // '-'; for example "" becomes "---", "A" becomes "A--" and "Hi!" stays "Hi-".
        val imageFile = File.createTempFile((if(cut.endsWith('-')) cut else "$cut-").padEnd(3, '-'), ".png", fileDir)
        val contentUri = UiUtils.getFileUri(context, imageFile)

        FileOutputStream(imageFile).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
        }

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/png"
        // On Q and later the URI is also placed in clipData, so the read grant added below applies
        // to it there too.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            shareIntent.clipData = ClipData(null, arrayOf(shareIntent.type), ClipData.Item(contentUri))
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareData.title)
        shareIntent.putExtra(Intent.EXTRA_TEXT, resolveText(shareData, shareData.link))
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Only the image intent is wrapped in a chooser; createTextIntent returns its intent
        // unwrapped.
        return Intent.createChooser(shareIntent, null)
    }

    protected open fun createTextIntent(shareData: ShareData, link: String): Intent {

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_TEXT, resolveText(shareData, link))

        return shareIntent
    }
}
