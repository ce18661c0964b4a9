// Stand-in for the Cashfree PG SDK pieces (renamed com.dorlera.cashfreesdk) missing from the in-tree copy:
// the service the payment screens read their settings from (kept in CashFreePrefs), and the
// Google Pay readiness check, which asks the Google Pay client.
package com.dorlera.cashfreesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorlera.cashfreesdk.storage.CashFreePrefs;
import com.google.android.apps.nbu.paisa.inapp.client.api.Wallet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CFPaymentService {
    private static final String PHONEPE_PACKAGE = "com.phonepe.app";
    private static CFPaymentService instance;

    private CFPaymentService() {
    }

    public static synchronized CFPaymentService getInstance() {
        if (instance == null) {
            instance = new CFPaymentService();
        }
        return instance;
    }

    /** "PROD", "TEST" or anything else for a local server; PROD when none is stored. */
    public static String getStage() {
        String stage = CashFreePrefs.getString("stage");
        return stage == null || stage.isEmpty() ? "PROD" : stage;
    }

    /** The UPI app a payment goes to; PhonePe when none is stored. */
    public static String getUpiAppPackage() {
        String upiApp = CashFreePrefs.getString("upiClientPackage");
        return upiApp == null || upiApp.isEmpty() ? PHONEPE_PACKAGE : upiApp;
    }

    /** 0 is portrait, anything else landscape. */
    public int getOrientation() {
        return CashFreePrefs.getInt("orientation");
    }

    /** True when PhonePe is installed; its version code is kept for the order request. */
    public boolean isPhonePeAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PHONEPE_PACKAGE, 0);
            CashFreePrefs.putString("phonePeVersionCode", String.valueOf(info.versionCode));
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Asks the Google Pay client whether a UPI payment can be made; answers through listener. */
    public void isReadyToPay(Context context, final b listener) {
        try {
            JSONObject request = new JSONObject();
            request.put("apiVersion", 2);
            request.put("apiVersionMinor", 0);
            request.put("allowedPaymentMethods", new JSONArray().put(new JSONObject().put("type", "UPI")));
            Wallet.getPaymentsClient().isReadyToPay(context, request.toString())
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
                            listener.b();
                        } else {
                            listener.a();
                        }
                    });
        } catch (Exception e) {
            listener.a();
        }
    }

    /** The readiness answer, under the names the app's caller uses: a() not ready, b() ready. */
    public interface b {
        void a();

        void b();
    }
}
