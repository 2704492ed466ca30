/*
 * Shows a phone number from a web page as a dialog with three actions: dialing it, writing a
 * message to it, or saving it as a contact. The chosen action goes to another app through an
 * Intent. Building the dialog also shows it, so constructing the object is the whole call. The
 * order of the items array decides which branch of the click switch runs.
 */
package com.cyvotec.gwwebmsgr.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder;

/**
 * 웹 페이지의 전화번호(tel:) 선택 시: 전화걸기 / 문자보내기 / 연락처에 저장
 */
public class UISelectCellPhoneActionDlg extends NewAlertDialogBuilder {

    protected final Activity mActivity;

    public UISelectCellPhoneActionDlg(Activity activity, String telNum) {
        // No name is known here, so the title is the bare number and the contact form gets no
        // name.
        this(activity, null, telNum);
    }

    protected UISelectCellPhoneActionDlg(Activity activity, String name, String telNum) {
        super(activity);
        mActivity = activity;

        String[] items = {
                activity.getString(R.string.cellphone_call),
                activity.getString(R.string.cellphone_sms),
                activity.getString(R.string.cellphone_save_contacts)
        };

        // A null or empty name gives only the number; name "Office" with "0212345678" gives
        // "Office 0212345678".
        setTitle(name == null || name.isEmpty() ? telNum : name + " " + telNum);
        setItems(items, (dialog, which) -> {
            dialog.dismiss();
            switch (which) {
                case 0:
                    // ACTION_DIAL only fills the number into the dialer; placing the call is left
                    // to the user.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNum)));
                    break;
                case 1:
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + telNum)));
                    break;
                default:
                    Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, telNum);
                    if (name != null) {
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                    }
                    startActivity(intent);
                    break;
            }
        });
        setNegativeButton(activity.getString(R.string.Cancel), null);

        create().show();
    }

    /**
     * If no app can handle the Intent, the ActivityNotFoundException is only logged, and the
     * dialog has already been dismissed.
     */
    private void startActivity(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NaLog.log(e.toString());
        }
    }
}
