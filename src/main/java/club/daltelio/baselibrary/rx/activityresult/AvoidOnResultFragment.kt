/*
 * A headless, retained fragment that launches a request when its Observable is subscribed and
 * completes it from onActivityResult. Each request code maps to one PublishSubject in subjects
 * until its result arrives.
 */
package club.daltelio.baselibrary.rx.activityresult

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class AvoidOnResultFragment : Fragment() {
    /**
     * The key is the request code, and an entry is removed when its first result arrives.
     */
    private val subjects = SparseArray<PublishSubject<ActivityResultInfo>>()

    // view cache, cleared when the view is destroyed
    @JvmField
    var views = mutableMapOf<Int, View>()

    fun requestIntent(intent: Intent, requestCode: Int): Observable<ActivityResultInfo> {
        val subject = PublishSubject.create<ActivityResultInfo>()
        // If this request code is already pending, its subject is replaced, and the earlier
        // subscriber never gets a result.
        subjects.append(requestCode, subject)
        return subject
                .doOnSubscribe {
                    startActivityForResult(intent, requestCode)
                }
    }

    fun requestIntentSender(intentSender: IntentSender, requestCode: Int): Observable<ActivityResultInfo> {
        val subject = PublishSubject.create<ActivityResultInfo>()
        subjects.append(requestCode, subject)
        return subject
                .doOnSubscribe {
                    startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes with no pending subject are ignored.
        val subject = subjects.get(requestCode)
        subjects.remove(requestCode)

        subject?.let {
            subject.onNext(ActivityResultInfo(resultCode, data))
            subject.onComplete()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and its pending subjects, across configuration changes.
        retainInstance = true
    }

    fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
