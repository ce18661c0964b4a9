/*
 * Debug screen for the YYTracker tracker: it shows how many events are stored in the local
 * TrackerDB, toggles tracking, and opens a TrackerDebugPanel with different log queries. onCreate
 * inflates the layout, then onPostCreate syncs the switch and starts the count load, which runs on
 * the tracker's single-thread scheduler and reports back on the main thread. Every button click
 * goes through onClick, which configures the one shared panel.
 */
package club.daltelio.ui.debug

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import club.daltelio.R

import com.yy.android.library.kit.util.rxjava.ValueObserver
import com.yy.android.yytracker.YYTracker
import com.yy.android.yytracker.debugpanel.TrackerDebugPanel
import com.yy.android.yytracker.io.TrackSchedulers
import com.yy.android.yytracker.io.produce.db.TrackerDB

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers

class YYTrackerDebugActivity : AppCompatActivity() {
    /**
     * One panel serves every click; each branch sets its query just before open, so the most
     * recent query is the one shown.
     */
    private val debugPanel: TrackerDebugPanel = TrackerDebugPanel(this)

    private fun loadEventCount(){
        // The database count runs on TrackSchedulers.singleThreadScheduler, and the result is
        // observed on the main thread because it is written into a TextView.
        Observable
            .create<Int> {
                queryEventCount(it)
            }
            .subscribeOn(TrackSchedulers.singleThreadScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(object : ValueObserver<Int>(){
                override fun doOnNext(t: Int?) {
                    // Shows the count in a Chinese sentence; t is never null here, since
                    // queryEventCount always emits an Int.
                    findViewById<TextView>(R.id.view0).text = "目前本地共有${t}条自埋点数据"
                }
            })
    }

    // Emits the number of locally stored tracking events, or 0 if the database query fails.
    private fun queryEventCount(emitter: ObservableEmitter<Int>) {
        var count = 0
        try {
            count = TrackerDB.database.logDao().count()
        }catch (e: Exception){}
        // Exactly one value is emitted before the stream completes, so the label is set once per
        // load.
        emitter.onNext(count)
        emitter.onComplete()
    }

    private fun initTrackSwitch() {
        findViewById<SwitchCompat>(R.id.view13).isChecked = YYTracker.instance.config().enabled
        // The bind is posted to a later main-thread message, so the isChecked assignment above
        // runs with no listener attached and never writes back to the config.
        findViewById<SwitchCompat>(R.id.view13).post {
            bindSwitchListener(this)
        }
    }

    private fun bindSwitchListener(activity: YYTrackerDebugActivity) {
        activity.findViewById<SwitchCompat>(R.id.view13).setOnCheckedChangeListener(::onTrackSwitchChanged)
    }

    /**
     * Matches the OnCheckedChangeListener signature so it can be passed as a function reference;
     * buttonView is unused, and each toggle writes the tracker's enabled flag directly.
     */
    private fun onTrackSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        YYTracker.instance.config().enabled = isChecked
    }

    /**
     * Branches that read an EditText do nothing when it is empty; otherwise they set a query and
     * open the panel. For example, etMid holding abc and a click on view10 calls
     * queryByExtra2(abc, 100, v2) and then open. view1 only shows the floating window and never
     * calls open.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.view10 -> {
                findViewById<EditText>(R.id.etMid).text.toString().run {
                    if (!TextUtils.isEmpty(this)) {
                        debugPanel.queryByExtra2(this, 100, "v2")
                        debugPanel.open()
                    }
                }
            }
            R.id.view11 -> {
                findViewById<EditText>(R.id.etMid).text.toString().run {
                    if (!TextUtils.isEmpty(this)) {
                        debugPanel.queryByExtra2(this, 100, "v1")
                        debugPanel.open()
                    }
                }
            }
            R.id.view12 -> {
                findViewById<EditText>(R.id.etSQL).text.toString().run {
                    if (!TextUtils.isEmpty(this)) {
                        debugPanel.withSql(this)
                        debugPanel.open()
                    }
                }
            }
            R.id.view2 -> {
                debugPanel.queryAllLogs(100)
                debugPanel.open()
            }
            R.id.view3 -> {
                debugPanel.queryUnuploadedLogs(100)
                debugPanel.open()
            }
            R.id.view4 -> {
                debugPanel.queryAllLogs(100, "v1")
                debugPanel.open()
            }
            R.id.view5 -> {
                debugPanel.queryAllLogs(100, "v2")
                debugPanel.open()
            }
            R.id.view6 -> {
                findViewById<EditText>(R.id.etEventType).text.toString().run {
                    if (!TextUtils.isEmpty(this)) {
                        debugPanel.queryByExtra1(this, 100)
                        debugPanel.open()
                    }
                }
            }
            R.id.view7 -> {
                findViewById<EditText>(R.id.etEventType).text.toString().run {
                    if (!TextUtils.isEmpty(this)) {
                        debugPanel.queryByExtra1(this, 100, "v2")
                        debugPanel.open()
                    }
                }
            }
            R.id.view8 -> {
                findViewById<EditText>(R.id.etEventType).text.toString().run {
                    if (!TextUtils.isEmpty(this)) {
                        debugPanel.queryByExtra1(this, 100, "v1")
                        debugPanel.open()
                    }
                }
            }
            R.id.view9 -> {
                findViewById<EditText>(R.id.etMid).text.toString().run {
                    if (!TextUtils.isEmpty(this)) {
                        debugPanel.queryByExtra2(this, 100)
                        debugPanel.open()
                    }
                }
            }
            R.id.view1 -> {
                debugPanel.showFloatingWindow()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yytracker_debug)
    }

    /**
     * Runs after onCreate has set the content view, so the findViewById calls in initTrackSwitch
     * and loadEventCount can find the layout's views.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initTrackSwitch()
        this.loadEventCount()
    }
}
