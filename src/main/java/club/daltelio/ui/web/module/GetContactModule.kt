/*
 * Serves a JS-bridge request for the device contact list. requestContacts asks for READ_CONTACTS
 * through RxPermissions, and getContact loads contacts through ContactUtils only when permission
 * is granted. Every outcome reaches the page as one JSON string through the CallBackFunction: code
 * 0 with the contacts serialized under "data", or code 1 with a message.
 */
package club.daltelio.ui.web.module

import android.Manifest
import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import club.daltelio.baselibrary.model.MyContacts
import club.daltelio.baselibrary.utils.ContactUtils
import club.daltelio.baselibrary.view.IBaseView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions

class GetContactModule : BaseModule<String> {

    private fun getContact(function: CallBackFunction?) {
        ContactUtils.loadContacts(object : ContactUtils.IContactsListener {
            override fun onContactsLoaded(contacts: ArrayList<MyContacts>) {
                val gson = Gson()
                // Gson turns the contact list into a JSON tree, so it is nested inside the result
                // object rather than embedded as an escaped string.
                val contactsJsonElement = gson.toJsonTree(contacts)
                val contactsJson = buildJsonResult(0, "")
                contactsJson.add("data", contactsJsonElement)
                function?.onCallBack(contactsJson.toString())
            }

            override fun onError(error: String?) {
                function?.onCallBack(buildJsonResult(1, error).toString())
            }
        })
    }

    @SuppressLint("CheckResult")
    fun requestContacts(baseView: IBaseView, params: String?, function: CallBackFunction?) {
        // The cast requires the view's context to be a FragmentActivity; any other context throws
        // ClassCastException here, before any permission is requested.
        val rxPermissions = RxPermissions(baseView.context as FragmentActivity)
        rxPermissions
                .request(Manifest.permission.READ_CONTACTS)
                .subscribe { granted ->
                    if (granted) {
                        getContact(function)
                    } else {
                        function?.onCallBack(buildJsonResult(1, "权限异常").toString())
                    }
                }
    }

    override fun buildResponse(code: Int, message: String?): String {
        return super.buildResponse(code, message)
    }

}
