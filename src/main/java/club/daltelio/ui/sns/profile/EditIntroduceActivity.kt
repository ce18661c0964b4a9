/*
 * Lets the user edit a short introduction and hands the result back to the calling screen. The
 * starting text arrives in initialContent. The presenter reports a length limit through
 * showTextLimit, which caps the field, trims and shows that text, and refreshes the counter. Each
 * keystroke asks the presenter to redraw the counter. Tapping save passes the text to
 * saveIntroduce, and onIntroduceSaved returns it under the "content" extra with RESULT_OK.
 */
package club.daltelio.ui.sns.profile

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.extention.setMaxLength
import club.daltelio.baselibrary.statistic.PageId
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.routerannotaions.Router
import club.daltelio.routerannotaions.RouterParam
import club.daltelio.ui.sns.profile.contract.EditIntroduceContract
import club.daltelio.ui.sns.profile.presenter.EditIntroducePresenter
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_edit_introduce.*
import kotlin.jvm.JvmField

@PageId(47)
@Router("/edit_introduce")
class EditIntroduceActivity : BaseMVPActivity<EditIntroduceContract.Presenter>(), EditIntroduceContract.View {

    /**
     * Filled by the router binder from the "content" bundle entry, and shortened in place by
     * showTextLimit when it exceeds the limit.
     */
    @RouterParam
    @JvmField
    var initialContent: String? = null

    private fun submitInput() {
        val introduceContent = edit_introduce_edit_introduce.text.toString()
        presenter.saveIntroduce(introduceContent)
    }

    override fun onAfterCreate() {
        super.onAfterCreate()
        presenter.onClear()
    }

    override fun onPostInit() {
        super.onPostInit()
        // Puts the save button layout into the title bar's right slot and shows it, so
        // onRightClick can trigger submitInput.
        edit_introduce_ctl_title.setRightView(R.layout.edit_introduce_save)
        edit_introduce_ctl_title.setRightVisible(true)
        edit_introduce_ctl_title.listener = object : CustomTitleLinearLayout.CustomTitleListener() {
            override fun onRightClick() {
                super.onRightClick()
                submitInput()
            }

            override fun onBackClick() {
                super.onBackClick()
                finish()
            }
        }
        edit_introduce_edit_introduce.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, so the counter tracks the field's current length.
                presenter.bindIntroduce(edit_introduce_text_num, "$s")
            }

            override fun afterTextChanged(s: Editable?) = Unit

        })
    }

    override fun hideLoadingState() {
        super.hideLoadingState()
        // The progress bar is hidden only if it is currently shown.
        if (cflooks_message_progressBar.visibility == View.VISIBLE) {
            cflooks_message_progressBar.visibility = View.GONE
        }
    }

    override fun onIntroduceSaved() {
        // Rereads the field, so the caller gets whatever the field holds when the save is
        // confirmed.
        val introduceContent = edit_introduce_edit_introduce.text.toString()
        val intent = Intent().also {
            it.putExtra("content", introduceContent)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showTextLimit(textLimit: Int) {
        // The input is capped first, so typing can never exceed the limit the presenter gave.
        edit_introduce_edit_introduce.setMaxLength(textLimit)
        if (StringUtils.isNotEmpty(initialContent)) {
            // Cut the passed-in text down to the allowed length
            if ((initialContent?.length ?: 0) > textLimit) {
                // With a limit of 100 and a 150-character initial text, only the first 100
                // characters are kept.
                initialContent = initialContent?.substring(0, textLimit)
            }
            edit_introduce_edit_introduce.setText(initialContent)
            // Puts the cursor after the last character.
            edit_introduce_edit_introduce.setSelection(initialContent?.length ?: 0)
        }
        // Runs even when there is no initial text, so the counter is still drawn for an empty
        // field.
        presenter.bindIntroduce(edit_introduce_text_num, initialContent)
    }

    override fun evaluateScript(message: String) {
        super.evaluateScript(message)
        ToastUtils.showText(message)
    }

    override fun createPresenter(): EditIntroduceContract.Presenter = EditIntroducePresenter(this)

    override fun getLayoutResId() = R.layout.activity_edit_introduce

    companion object
}
