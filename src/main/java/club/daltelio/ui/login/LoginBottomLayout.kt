/*
 * Shows the third-party login buttons and a link that flips between the login and sign-up pages.
 * init inflates the layout, reads the XML flags and wires the clicks. Social buttons call the
 * hosting LoginActivity directly. The link first notifies the optional mode listener, then asks a
 * hosting LoginContract.View to show the other page. The isLogin flag decides both the labels and
 * which page the link opens.
 */
package club.daltelio.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import club.daltelio.R
import club.daltelio.ui.login.PageType.LOGIN
import club.daltelio.ui.login.PageType.SIGN_UP

class LoginBottomLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private var isLogin = false
    private var forceLogin = false
    /**
     * Views found by id; only lookups that succeed are stored.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var modeChangedListener: ((PageType) -> Unit)? = null

    /**
     * In login mode the link offers sign-up with the new_user prompt; otherwise it offers login
     * with the existed_user prompt.
     */
    @SuppressLint("SetTextI18n")
    fun setIsLogin(isLogin: Boolean) {
        this.isLogin = isLogin
        if (isLogin) {
            findCachedView<TextView>(R.id.tv_action)!!.text = context.resources.getString(R.string.sign_up) + ">"
            findCachedView<TextView>(R.id.tv_quiz)!!.setText(R.string.new_user)
        } else {
            findCachedView<TextView>(R.id.tv_action)!!.text = context.resources.getString(R.string.login_title) + ">"
            findCachedView<TextView>(R.id.tv_quiz)!!.setText(R.string.existed_user)
        }
    }

    fun setModeChangedListener(onModeChanged: (PageType) -> Unit) {
        modeChangedListener = onModeChanged
    }

    init {
        // inflate
        LayoutInflater.from(context).inflate(R.layout.layout_third_login_entrance, this)
        // Both flags default to false when absent. Inflation must come first so that setIsLogin
        // can find tv_action.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginBottomLayout)
        isLogin = typedArray.getBoolean(R.styleable.LoginBottomLayout_is_login, false)
        forceLogin = typedArray.getBoolean(R.styleable.LoginBottomLayout_forceLogin, false)
        setIsLogin(isLogin)
        typedArray.recycle()

        // Passes the view's tag when it is an Int. Otherwise it passes 1 when isLogin is set and
        // forceLogin is not, and 2 in every other case.
        findCachedView<TextView>(R.id.tv_facebook)!!.setOnClickListener {
            if (context is LoginActivity) {
                context.onFacebookLoginClick(tag as? Int ?: (if (isLogin && !forceLogin) 1 else 2))
            }
        }
        findCachedView<TextView>(R.id.tv_google)!!.setOnClickListener {
            if (context is LoginActivity) {
                context.onGoogleLoginClick(tag as? Int ?: (if (isLogin && !forceLogin) 1 else 2))
            }
        }
        findCachedView<TextView>(R.id.tv_action)!!.setOnClickListener {
            if (isLogin) {
                modeChangedListener?.invoke(SIGN_UP)
                if (context is LoginContract.View) context.showPage(SIGN_UP, null)
            } else {
                modeChangedListener?.invoke(LOGIN)
                if (context is LoginContract.View) context.showPage(LOGIN, null)
            }
        }
    }

    /**
     * A missing id returns null from the function before getOrPut stores anything, so the id is
     * looked up again next time, and the callers' !! then throws.
     */
    fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById<T>(id) ?: return null } as T?
    }
}
