package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher (not served): the job a JobService runs.
 */
public interface JobParameters {
}
