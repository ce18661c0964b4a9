/*
 * Keeps the login screen's page stack, adding, hiding and removing fragments in the activity's
 * R.id.fragment container. For LOGIN and SIGN_UP, showPage asks the presenter whether the phone
 * and email forms are shown, then builds those fragments and caches them. Other pages are created
 * directly. Every page change pushes onto backStack, hides every other tracked fragment and shows
 * the new top, while popFragment undoes one step. A cached fragment field is cleared whenever its
 * fragment is removed, so the next request rebuilds that page.
 */
package club.daltelio.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import club.daltelio.R
import club.daltelio.baselibrary.utils.recordError
import club.daltelio.baselibrary.view.BaseFragment
import club.daltelio.ui.login.PageType.INDEX
import club.daltelio.ui.login.PageType.LOGIN
import club.daltelio.ui.login.PageType.RECENT_LOGIN
import club.daltelio.ui.login.PageType.SIGN_UP
import club.daltelio.ui.login.index.IndexFragment
import club.daltelio.ui.login.login.LoginFragment
import club.daltelio.ui.login.recentuser.RecentUserLoginFragment
import club.daltelio.ui.login.signup.SignUpFragment
import club.daltelio.utils.BundleUtils
import java.util.Stack
import kotlin.jvm.internal.Ref

class LoginFragmentManager(private val activity: LoginActivity) {
    /**
     * Every fragment handed to the container, so that reattachFragments can hide all but the
     * current one.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * The top entry is the visible page.
     */
    private val backStack = Stack<Fragment>()
    private var indexFragment: IndexFragment? = null
    private var recentUserFragment: RecentUserLoginFragment? = null
    private var loginFragment: BaseFragment? = null
    private var signUpFragment: BaseFragment? = null
    private var pendingBundle: Bundle? = null

    fun getCurrentFragment() = if (backStack.isNotEmpty()) backStack.peek() else null

    fun getPreviousFragment() = if (backStack.size > 1) backStack.elementAt(backStack.size - 2) else null

    /**
     * Needs at least two pages: with one or none it returns false and changes nothing. Otherwise
     * it removes the top fragment, pops it and shows the one below.
     */
    fun popFragment(): Boolean {
        if (backStack.size <= 1) return false
        removeTopFragment()
        popBackStack()
        reattachFragments(backStack.peek())
        return true
    }

    //两次在同一个fragment调用，不会进行加载
    fun showPage(type: PageType, bundle: Bundle?) {
        // LOGIN and SIGN_UP may be built asynchronously from presenter answers; INDEX and
        // RECENT_LOGIN are created synchronously.
        when (type) {
            LOGIN -> showLoginPage(bundle, type)
            SIGN_UP -> showSignUpOrPrevious(bundle, type)
            else -> showPage(type, getOrCreateFragment(type, bundle))
        }
    }

    @SuppressLint("CheckResult")
    private fun showLoginPage(bundle: Bundle?, type: PageType) {
        if (loginFragment == null) {
            // Carries the phone answer from the first query into map, because only the email
            // answer reaches map as a value.
            val showPhonePage = Ref.BooleanRef().apply { element = true }
            (activity.presenter as LoginContract.Presenter).phoneLoginEnabled()
                .flatMap {
                    showPhonePage.element = it
                    (activity.presenter as LoginContract.Presenter).emailLoginEnabled()
                }
                .map {
                    buildLoginPage(showPhonePage, it, bundle)
                }
                .subscribe(
                    {
                        loginFragment = it
                        showPage(type, it)
                    },
                    { throwable ->
                        recordError(throwable)
                    })
        } else showPage(type, loginFragment as Fragment)
    }

    /**
     * Reuses the cached sign-up page only when bundle and pendingBundle are both null, or both are
     * set and BundleUtils.areEqual says they match. A missing page or changed arguments rebuild
     * it.
     */
    private fun showSignUpOrPrevious(bundle: Bundle?, type: PageType) {
        when {
            signUpFragment == null ||
                    (bundle == null && pendingBundle != null) ||
                    (pendingBundle == null && bundle != null) -> loadSignUpPage(bundle, type)

            bundle == null -> showPage(type, signUpFragment as Fragment)
            pendingBundle == null -> showPage(type, signUpFragment as Fragment)
            BundleUtils.areEqual(bundle, pendingBundle!!) -> showPage(type, signUpFragment as Fragment)
            else -> loadSignUpPage(bundle, type)
        }
    }

    @SuppressLint("CheckResult")
    private fun loadSignUpPage(bundle: Bundle?, type: PageType) {
        // Stored before the queries finish, so the next showSignUpOrPrevious compares against the
        // latest requested arguments.
        pendingBundle = bundle
        val showPhonePage = Ref.BooleanRef().apply { element = true }
        (activity.presenter as LoginContract.Presenter).phoneSignupEnabled()
            .flatMap {
                showPhonePage.element = it
                (activity.presenter as LoginContract.Presenter).emailSignupEnabled()
            }
            .map {
                buildSignUpPage(showPhonePage, it, bundle)
            }
            .subscribe(
                {
                    signUpFragment = it
                    showPage(type, it)
                },
                { throwable ->
                    recordError(throwable)
                })
    }

    private fun buildLoginPage(showPhonePage: Ref.BooleanRef, emailEnable: Boolean, bundle: Bundle?): BaseFragment {
        // The phone form is forced on when email is off, so at least one form is shown. Phone
        // false with email false gives (true, false); phone false with email true gives (false,
        // true).
        return newLoginFragment(
            showPhonePage.element || !emailEnable,
            emailEnable,
            bundle
        )
    }

    private fun buildSignUpPage(showPhonePage: Ref.BooleanRef, emailEnable: Boolean, bundle: Bundle?): BaseFragment {
        return newSignUpFragment(
            showPhonePage.element || !emailEnable,
            emailEnable,
            bundle
        )
    }

    private fun popBackStack() {
        if (backStack.isNotEmpty()) backStack.pop()
    }

    /**
     * Login and sign-up replace each other. Switching to one while the other is on top removes
     * that fragment, pops it and clears its field, so the two never stack.
     */
    private fun dropFragmentOfType(type: PageType) {
        when (type) {
            LOGIN -> if (getCurrentFragment() == signUpFragment) {
                getCurrentFragment()?.let {
                    fragments.remove(it)
                    removeTopFragment()
                }
                popBackStack()
                signUpFragment = null
            }

            SIGN_UP -> if (getCurrentFragment() == loginFragment) {
                getCurrentFragment()?.let {
                    fragments.remove(it)
                    removeTopFragment()
                }
                popBackStack()
                loginFragment = null
            }

            else -> {}
        }
    }

    private fun newLoginFragment(showPhonePage: Boolean, showEmailPage: Boolean, bundle: Bundle?): BaseFragment {
        val fragment = LoginFragment()
        return fragment.attachArguments(showPhonePage, showEmailPage, bundle)
    }

    private fun newSignUpFragment(showPhonePage: Boolean, showEmailPage: Boolean, bundle: Bundle?): BaseFragment {
        val fragment = SignUpFragment()
        return fragment.attachArguments(showPhonePage, showEmailPage, bundle)
    }

    private fun BaseFragment.attachArguments(
        showPhonePage: Boolean,
        showEmailPage: Boolean,
        bundle: Bundle?
    ): BaseFragment {
        // When the caller passes a bundle, the two flags are written into that same object.
        val arguments = bundle ?: Bundle()
        arguments.putBoolean("SHOW_PHONE_PAGE", showPhonePage)
        arguments.putBoolean("SHOW_EMAIL_PAGE", showEmailPage)
        this.arguments = arguments
        return this
    }

    private fun removeTopFragment() {
        // peek throws on an empty stack, so the callers check the stack size first.
        val fragment = backStack.peek()
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commit()
        // Clearing the matching field makes the next request for that page build a new fragment.
        when (fragment) {
            recentUserFragment -> recentUserFragment = null
            signUpFragment -> signUpFragment = null
            loginFragment -> loginFragment = null
        }
    }

    private fun showPage(type: PageType, fragment: Fragment) {
        // Showing the page that is already on top does nothing.
        if (backStack.isNotEmpty() && fragment == backStack.peek()) return
        dropFragmentOfType(type)
        backStack.push(fragment)
        reattachFragments(fragment)
    }

    private fun reattachFragments(fragment: Fragment) {
        val supportFragmentManager = activity.supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // All changes go into one transaction: hide the others, then add the fragment if it was
        // never added, or show it again if it was.
        fragments.filter { it != fragment }.forEach {
            transaction.hide(it)
        }
        if (!fragments.contains(fragment)) fragments.add(fragment)
        if (!fragment.isAdded) {
            transaction.add(R.id.fragment, fragment)
        } else {
            transaction.show(fragment)
        }
        transaction.commit()
    }

    private fun getOrCreateFragment(type: PageType, bundle: Bundle?): Fragment {
        val fragment = when (type) {
            INDEX -> indexFragment ?: IndexFragment().also { indexFragment = it }
            // INDEX is created once and reused, and RECENT_LOGIN is new on every call. Any other
            // type reaches the !! as null and throws.
            RECENT_LOGIN -> RecentUserLoginFragment().also { recentUserFragment = it }
            else -> null
        }
        if (bundle != null) {
            fragment!!.arguments = bundle
        }
        return fragment!!
    }
}
