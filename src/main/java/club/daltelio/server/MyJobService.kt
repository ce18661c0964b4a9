/*
 * Firebase JobDispatcher job service that only writes a debug log when a job starts.
 */
package club.daltelio.server

import android.util.Log
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

class MyJobService : JobService() {

    companion object {
        const val TAG = "MyJobService"
    }

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Log.d(TAG, "Performing long running task in scheduled job")
        // Returning false reports that the work is already done, so no later jobFinished call is
        // awaited.
        return false
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        // False asks that the stopped job not be retried.
        return false
    }
}
