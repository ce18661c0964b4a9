package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Stand-in for the AWS Android SDK (not served): the Cognito identity pool credentials an AWS
 * client is built with.
 */
public class CognitoCachingCredentialsProvider {
    /**
     * Ignores all arguments; the AWS SDK class uses them to fetch Cognito credentials.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
