/*
 * Reports impressions for a bound note. bindNote stores the note and base view, and each attach to
 * the window schedules two tracking calls one second later on the main thread: a StatManager event
 * keyed by the note id and a StatAddEventUtil view event. Detaching removes every pending
 * callback, so a view that leaves the window within that second reports nothing. The note is
 * checked when the delay ends, so binding during that second still counts.
 */
package club.daltelio.ui.sns.index.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import club.daltelio.R;
import club.daltelio.baselibrary.statistic.StatManager;
import club.daltelio.baselibrary.statistic.utils.StatAddEventUtil;
import club.daltelio.baselibrary.view.IBaseView;
import club.daltelio.ui.sns.index.model.SnsNote;

import java.util.Hashtable;

public class SnsLayout extends LinearLayout {

    /**
     * Owned by this view alone, which lets removeCallbacksAndMessages(null) clear everything it
     * posted without touching other work on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SnsNote note;
    private IBaseView baseView;

    public SnsLayout(Context context) {
        super(context);
    }

    public SnsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SnsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void reportImpression() {
        if (note != null) {
            // Hashtable rejects null values, so a null note id makes put throw here.
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("et", "impression");
            params.put("o", note.getNoteId());
            params.put("ot", "post");
            // The note id is used both as the object and as the url value.
            params.put("url", note.getNoteId());
            StatManager.INSTANCE.trackEvent(params, getContext());
        }
    }

    private void reportImpressionEvent() {
        // Needs the base view as well; without it only the StatManager event is sent.
        if (note != null && baseView != null) {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("noteid", note.getNoteId());
            StatAddEventUtil.reportViewEvent(this,
                    15,
                    baseView,
                    hashtable,
                    -1,
                    "impression");
        }
    }

    public void bindNote(SnsNote sns, IBaseView view) {
        note = sns;
        baseView = view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Copies the module_id tag found among the ancestors onto this view on each attach, so it
        // follows the current parent chain.
        setTag(R.id.module_id,
                StatAddEventUtil.findTagInParents(this, R.id.module_id));
        // Each attach posts a fresh delayed task, so a view that is detached and attached again
        // reports again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the task runs, since the note may be bound during the delay.
                if (note != null) {
                    reportImpression();
                    reportImpressionEvent();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }
}
