/*
 * Reacts to dispatched messages by their what code. It shows an exit confirmation, toasts text,
 * opens a URL or this app's store page, and redeems gift codes. It returns false for any code it
 * does not list, and it accepts 12 and 13 with no action. Redeem outcomes go back through
 * UnityPlayerActivity.onResult to "DialogRedeemCode(Clone)" with what 4298. On success arg1 is 1,
 * arg2 is the reward count and extra is the reward type; on failure arg1 is 0 and extra holds a
 * message. Those replies cast context to UnityPlayerActivity, so redeeming needs that activity as
 * the context.
 */
package com.welvinor.card.solitairefree.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fungameplay.gamesdk.c_2;
import com.welvinor.card.solitairefree.R;
import com.welvinor.card.solitairefree.UnityPlayerActivity;
import com.welvinor.card.statistics.StatisticsUploader;
import com.welvinor.card.util.ActivityHandler;
import com.welvinor.card.util.AppUtil;
import com.welvinor.card.util.TypefaceHelper;

public class ExitAndRedeemHandler extends ActivityHandler {
    /**
     * True while a redeem request is outstanding, and cleared in both callbacks. A code that
     * arrives meanwhile is dropped without any reply.
     */
    private boolean redeeming = false;

    @Override
    protected void init() {
        this.checkRatingPrompt();
    }

    @Override
    public boolean handleMessage(Activity activity, Message msg) {
        Log.i("UnityEvent", msg.toString());
        switch(msg.what) {
            case 12:
            case 13:
                break;
            case 4100:
                this.showExitDialog(activity);
                break;
            case 4101:
                this.onEvent((String)msg.obj);
                break;
            case 4103:
                // The 4103, 4104 and 4105 cases call toString on msg.obj, so they need a non-null
                // object.
                Toast.makeText(this.context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                break;
            case 4104:
                this.redeemCode(msg.obj.toString());
                break;
            case 4105:
                this.openUrl(msg.obj.toString());
                break;
            case 4106:
                this.openStoreListing();
                break;
            default:
                return false;
        }

        return true;
    }

    private void showExitDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, TypefaceHelper.DIALOG_THEME);
        builder.setMessage("Do you really want to quit?");
        // BUTTON_NEGATIVE carries the "do" label and goes back; BUTTON_POSITIVE carries the
        // "cancel" label and only closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        // The dialog is dismissed first, then the activity's normal back handling
                        // runs.
                        activity.onBackPressed();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                }

            }
        };
        builder.setNegativeButton(R.string.exit_dialog_button_do, listener);
        builder.setPositiveButton(R.string.exit_dialog_button_cancel, listener);
        builder.create().show();
    }

    private void checkRatingPrompt() {
        int versionCode = AppUtil.getVersionCode(this.context);
        if(versionCode % 2 == 0) {
            ;
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        this.context.startActivity(intent);
    }

    private void openStoreListing() {
        String packageName = this.context.getApplicationInfo().packageName;

        try {
            this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }

    }

    private void redeemCode(final String code) {
        if(!this.redeeming) {
            // The flag is raised before the request so that repeated taps send only one request.
            this.redeeming = true;
            c_2.a(SessionTracker.gameSdkId, code, new com.fungameplay.gamesdk.pay.a.b() {
                @Override
                public void a(String userId, com.fungameplay.gamesdk.common.a.b result) {
                    ExitAndRedeemHandler.this.redeeming = false;
                    // The string is split on "_", and only exactly two parts produce a reply. For
                    // example, "coin_50" sends type "coin" with count 50. Any other shape clears
                    // redeeming and sends nothing to the game.
                    String[] strs = result.a().split("_");
                    if(strs.length == 2) {
                        String rewardType = strs[0];
                        int rewardCount = Integer.valueOf(strs[1]);
                        ((UnityPlayerActivity) ExitAndRedeemHandler.this.context).onResult("DialogRedeemCode(Clone)", "HandleRedeemCodeResult", 4298, 1, rewardCount, rewardType);
                        // The success statistic carries the redeemed code itself.
                        StatisticsUploader.getInstance(ExitAndRedeemHandler.this.context).upload101Statistics("solitaire_giftcode_succ", "", "", code, true);
                    }

                }

                @Override
                public void a(String errorCode, Exception e) {
                    ExitAndRedeemHandler.this.redeeming = false;
                    String error;
                    int errorType = -1;
                    // Unknown codes keep -1 and get the connection message.
                    switch(errorCode) {
                        case "INVALID_CODE":
                            errorType = 0;
                            break;
                        case "EXPIRED":
                            errorType = 1;
                            break;
                        case "LIMIT_REACH":
                            errorType = 3;
                            break;
                        case "NO_REMAIN":
                            errorType = 2;
                    }

                    // For example, "LIMIT_REACH" maps to 3 and "NO_REMAIN" maps to 2, and both
                    // show "Code has been used."
                    switch(errorType) {
                        case 0:
                            error = "Code is wrong, please try again.";
                            break;
                        case 1:
                            error = "Code is expired.";
                            break;
                        case 2:
                        case 3:
                            error = "Code has been used.";
                            break;
                        default:
                            error = "Connection fail, please try again later";
                    }

                    ((UnityPlayerActivity) ExitAndRedeemHandler.this.context).onResult("DialogRedeemCode(Clone)", "HandleRedeemCodeResult", 4298, 0, 0, error);
                }
            });
        }
    }

    public void onEvent(String className) {
    }
}
