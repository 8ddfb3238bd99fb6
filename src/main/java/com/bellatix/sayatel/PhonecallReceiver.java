package com.bellatix.sayatel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone-state broadcast (ringing, off-hook, idle) and the outgoing-call broadcast into
 * call events: a call that rang and went idle unanswered is missed, one answered and then idle is
 * an incoming call ended, and an outgoing call then idle is an outgoing call ended. A receiver is
 * made anew for each broadcast, so the call in progress is kept in static fields.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {
    /**
     * Starts idle, so the first ringing or off-hook is always taken as a change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    /**
     * Set by the outgoing-call broadcast or by a state broadcast carrying a number. It is kept
     * across broadcasts until one of those replaces it.
     */
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // This broadcast carries no call state. The OFFHOOK that follows it, coming from idle,
            // reports the outgoing call.
            return;
        }
        // From Android 10 the state may come twice, once without the number.
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // A repeat broadcast without the number leaves the saved number in place.
        if (number != null) {
            savedNumber = number;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            onCallStateChanged(context, TelephonyManager.CALL_STATE_RINGING);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            onCallStateChanged(context, TelephonyManager.CALL_STATE_OFFHOOK);
        } else {
            // Any other state, or none, counts as idle.
            onCallStateChanged(context, TelephonyManager.CALL_STATE_IDLE);
        }
    }

    private void onCallStateChanged(Context context, int state) {
        int previous = lastState;
        // A state sent twice, as in the repeat without the number, raises no second event.
        if (state == previous) {
            return;
        }
        lastState = state;
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                onIncomingCallReceived(context, savedNumber, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook straight after ringing is the incoming call answered. The start time
                // stays the time it rang.
                if (previous == TelephonyManager.CALL_STATE_RINGING) {
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                } else {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            default:
                // Idle straight after ringing means the call was never answered.
                if (previous == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
    }

    protected abstract void onIncomingCallReceived(Context ctx, String number, Date start);

    protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);
}
