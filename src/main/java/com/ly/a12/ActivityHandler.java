/*
 * Runs screen and dialog work for MainActivity on the thread the handler was created on, choosing
 * by msg.what. Cases 0 and 1 swap the root layout between the raw surface view and the game view
 * and record which one is shown in viewState. Case 2 shows a confirm dialog, and case 3 starts a
 * purchase.
 */
package com.ly.a12;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ly.a12.constants.GameConstants;
import com.ly.a12.game.DialogText;
import com.ly.a12.util.ScreenConfig;

final class ActivityHandler extends Handler
{
    final MainActivity activity;

    ActivityHandler(MainActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
            {
                activity.rootLayout.removeAllViewsInLayout();
                activity.rootLayout.addView(activity.surfaceView);
                // viewState 0 makes onPause and onResume pause SurfaceManager instead of the game
                // view.
                activity.viewState = 0;
                return;
            }

            case 1:
            {
                activity.rootLayout.removeAllViewsInLayout();
                activity.rootLayout.addView(ScreenConfig.useGL ? MainActivity.glView : MainActivity.softView);
                activity.viewState = 1;
                return;
            }
            case 2:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(DialogText.labels[0]);
                builder.setMessage(DialogText.labels[1]);
                // Both buttons go to MainActivity.onClick, which tells them apart by the button
                // code.
                builder.setPositiveButton(DialogText.labels[2], activity);
                builder.setNegativeButton(DialogText.labels[3], activity);
                builder.create().show();
                return;
            }
            case 3:
            {
                // The result comes back later in onBillingFinish, which reads purchaseIndex again
                // to grant the item, so the index must stay unchanged until then.
                activity.purchaseHelper.order(MainActivity.getInstance2(), GameConstants.productIds[MainActivity.purchaseIndex], MainActivity
                        .getInstance2());
                return;
            }
        }
    }
}
