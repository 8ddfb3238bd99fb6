package com.bellatix.sayatel;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

/**
 * Sends SMS through a chosen SIM; needs API 22, which its callers check.
 */
public class SimUtil {

    /**
     * Sends the text through the subscription in SIM slot slotIndex (0 is the first slot). Returns
     * false when that slot has no active subscription or the send fails.
     */
    public static boolean sendSMS(Context context, int slotIndex, String to, String centre, String text, PendingIntent sent, PendingIntent delivered) {
        // slotIndex is a slot, not a subscription id. The subscription id is looked up from it
        // here.
        SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        if (info == null) {
            // An empty slot or an inactive SIM sends nothing.
            return false;
        }
        try {
            SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId()).sendTextMessage(to, centre, text, sent, delivered);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
