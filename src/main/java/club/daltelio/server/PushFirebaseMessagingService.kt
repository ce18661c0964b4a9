/*
 * Handles FCM token updates and incoming messages. A new token is saved to preferences and synced
 * through CookieHelper. It is then registered as an Amazon SNS platform endpoint, whose ARN is
 * stored and announced by a local broadcast, and finally passed to Adjust. Messages that carry a
 * data map go to PushUtils.
 */
package club.daltelio.server

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.PreferenceStorageUtils
import club.daltelio.push.PushUtils
import com.adjust.sdk.Adjust
import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // The token is saved before any registration step, so it is kept even if the steps after
        // it fail.
        PreferenceStorageUtils.getInstance().pushToken = token
        handleNewToken(token)
    }

    private fun handleNewToken(token: String) {
        CookieHelper.syncDeviceToken(token)

        // registerEndpoint catches every Exception, so Adjust still receives the token after a
        // failed SNS registration.
        registerEndpoint(token)
        Adjust.setPushToken(token, this)
    }

    // Registers the push token as an SNS platform endpoint and stores the resulting endpoint ARN.
    private fun registerEndpoint(token: String) {
        // Credentials come from the Cognito identity pool stored in preferences, in us-west-2, and
        // the SNS endpoint is set to the same region.
        try {
            val credentialsProvider =
                CognitoCachingCredentialsProvider(
                        applicationContext,
                        PreferenceStorageUtils.getInstance().identityPoolId,
                        Regions.US_WEST_2)
            val client = AmazonSNSClient(credentialsProvider)
            // set the endpoint.
            client.endpoint = "https://sns.us-west-2.amazonaws.com"
            val createPlatformEndpointRequest = CreatePlatformEndpointRequest()
            // The request joins the fixed custom user data, the token and the application ARN read
            // from preferences.
            createPlatformEndpointRequest.customUserData = "Ixrera"
            createPlatformEndpointRequest.token = token
            createPlatformEndpointRequest.platformApplicationArn = PreferenceStorageUtils.getInstance().applicationArn

            val result = client.createPlatformEndpoint(createPlatformEndpointRequest)
            // The ARN is written before the broadcast, so receivers that read preferences see the
            // new value.
            PreferenceStorageUtils.getInstance().fcmEndpointArn = result.endpointArn

            val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
            // LocalBroadcastManager delivers only to receivers in this process that are registered
            // for this action.
            localBroadcastManager.sendBroadcast(Intent().apply { action = "club.factory.action.update_endpointarn" })
        } catch (ex: AmazonServiceException) {
            ActionLog.log("push_register", ex.errorMessage)
            Crashlytics.recordException(ex)
        } catch (ex: AmazonClientException) {
            ActionLog.log("push_register", ex.message)
            Crashlytics.recordException(ex)
        } catch (ex: Exception) {
            ActionLog.log("push_register", ex.message)
            Crashlytics.recordException(ex)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Handle the message whenever it carries a data map.
        val data: Map<String, String>? = remoteMessage.data
        // The map is declared nullable and checked before the message is forwarded.
        if (data != null) {
            PushUtils.handlePushMessage(this, remoteMessage.data)
        }
    }
}
