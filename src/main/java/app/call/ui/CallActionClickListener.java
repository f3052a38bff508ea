/*
 * Click handler for the incoming-call screen's buttons: it sends an answer or reject action
 * through the activity, then closes the activity.
 */
package app.call.ui;

import android.view.View;

import br.com.torrilia.app.CallIncomingActivity;

public final class CallActionClickListener implements View.OnClickListener {
    public final int actionId;

    public final CallIncomingActivity activity;

    public CallActionClickListener(CallIncomingActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Action id 0 rejects and any other id answers. Each branch calls sendCallAction before
        // finish, so the action goes out before the screen closes.
        switch (actionId) {
            case 0:
                {
                    CallIncomingActivity callIncomingActivity = activity;
                    callIncomingActivity.sendCallAction("br.com.torrilia.app.ACTION_REJECT");
                    callIncomingActivity.finish();
                    break;
                }
            default:
                {
                    CallIncomingActivity callIncomingActivity = activity;
                    callIncomingActivity.sendCallAction("br.com.torrilia.app.ACTION_ANSWER");
                    callIncomingActivity.finish();
                }
        }
    }
}
