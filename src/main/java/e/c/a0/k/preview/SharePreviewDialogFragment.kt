/*
 * Shows a bottom-sheet dialog that turns the ShareData in its arguments into a preview and a share
 * intent, then either shows the preview or starts the share. show() stores the data in the
 * fragment arguments and displays the dialog. onViewCreated runs the work in a coroutine on the
 * Default dispatcher: it reads the arguments, asks PreviewProvider for a result, and asks
 * ShareIntentFactory for an intent, in that order. A null from any of these steps ends the
 * coroutine after an error message is posted. Otherwise it switches to Main, where a Bitmap is
 * shown with a button that starts the share, and any other result starts the share immediately.
 */
package e.c.a0.k.preview

import com.selbero.azimov.agenda.MessageBuilder
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.coroutineScope
import app.extensions.getAppComponent
import app.component.shortcut.Product
import com.app.share.R
import com.app.share.ShareComponent
import app.share.data.ShareData
import e.c.a0.k.intent.ShareIntentFactory
import com.app.share.feature.provider.PreviewProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SharePreviewDialogFragment : BottomSheetDialogFragment() {

    /**
     * Both factories come from the ShareComponent lazily; previewFactory needs requireContext(),
     * so it must first be read while the fragment is attached.
     */
    private val intentFactory:ShareIntentFactory by lazy {
        Product.getInstance().getAppComponent(ShareComponent::class).shareIntentFactory()
    }
    private val previewFactory:PreviewProvider by lazy {
        Product.getInstance().getAppComponent(ShareComponent::class).previewProvider(requireContext())
    }

    /**
     * Called from the Default dispatcher, so the message is posted to the view's UI thread; it
     * shows share_error but does not dismiss the dialog.
     */
    private fun navigateAway(view: View) {
        view.post {
            MessageBuilder.from(view.context)
                .message(R.string.share_error)
                .show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.share_preview_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        lifecycle.coroutineScope.launch(Dispatchers.Default) {
            val data: ShareData = arguments?.getParcelable<ShareData>(SHARE_DATA) ?: run {
                navigateAway(view)
                return@launch
            }

            val result = previewFactory.createPreview(data) ?: run {
                 navigateAway(view)
                 return@launch
            }
            val shareIntent = intentFactory.createIntent(data, result) ?: run {
                navigateAway(view)
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (result is Bitmap) {
                    // The fragment's current view is read again because it may be null by the time
                    // the work finishes, which is why each lookup uses safe calls.
                    with(this@SharePreviewDialogFragment.view) {
                        this?.findViewById<ImageView>(R.id.share_preview_image)?.setImageBitmap(result)
                        this?.findViewById<Button>(R.id.share_preview_button)?.setOnClickListener {
                            startActivity(shareIntent)
                            dismiss()
                        }
                        // Makes the with block evaluate to Unit.
                        Unit
                    }
                }
                else {
                    // For a non-image result there is nothing to preview, so the share starts
                    // right away and the dialog closes.
                    startActivity(shareIntent)
                    dismiss()
                }
            }
        }
    }

    companion object {
        private const val SHARE_DATA = "share_data"
        fun show(
            fragmentManager: FragmentManager,
            shareData: ShareData
        ) {

            val fragment = SharePreviewDialogFragment()
            val args = Bundle()
            args.putParcelable(SHARE_DATA, shareData)
            fragment.arguments = args
            // The arguments are set before show(), so onViewCreated can read SHARE_DATA;
            // "share_data_preview" is the fragment transaction tag.
            fragment.show(fragmentManager, "share_data_preview")

        }

    }

}
