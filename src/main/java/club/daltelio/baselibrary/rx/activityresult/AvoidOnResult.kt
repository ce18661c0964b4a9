/*
 * Starts activities or intent senders for a result and delivers it as an Observable, not through
 * an onActivityResult override. Each start call reuses a headless AvoidOnResultFragment under a
 * fixed tag, or adds one if none exists, and that fragment launches the request and emits its
 * result.
 */
package club.daltelio.baselibrary.rx.activityresult

import android.content.Intent
import android.content.IntentSender
import androidx.fragment.app.FragmentActivity
import club.daltelio.baselibrary.extention.logException
import io.reactivex.Observable

class AvoidOnResult(private val activity: FragmentActivity?) {

    private fun findFragment(activity: FragmentActivity): AvoidOnResultFragment? {
        return activity.supportFragmentManager.findFragmentByTag(TAG) as AvoidOnResultFragment?
    }

    /**
     * Get existing fragment or create a new fragment
     */
    private fun getOrCreateFragment(activity: FragmentActivity): AvoidOnResultFragment {
        return findFragment(activity) ?: AvoidOnResultFragment().let {
            try {
                val fm = activity.supportFragmentManager
                val transaction = fm.beginTransaction()
                transaction.add(it, TAG)
                transaction.commit()
                // This runs at once so that a later findFragment call sees this fragment. On
                // failure the error is only logged, and the fragment is still returned.
                fm.executePendingTransactions()
            } catch (e: Exception) {
                logException(e)
            }
            it
        }
    }


    private fun getHolderFragment(): AvoidOnResultFragment {
        // This throws if AvoidOnResult was built with a null activity.
        return getOrCreateFragment(activity!!)
    }

    fun startForResult(intent: Intent, requestCode: Int): Observable<ActivityResultInfo> {
        val subFragment = getHolderFragment()
        return subFragment.requestIntent(intent, requestCode)
    }


    fun startIntentSenderForResult(intentSender: IntentSender): Observable<ActivityResultInfo> {
        val subFragment = getHolderFragment()
        // Every intent-sender request uses request code 1000.
        return subFragment.requestIntentSender(intentSender, 1000)
    }

    companion object {
        private const val TAG = "AvoidOnResult"
    }

}
