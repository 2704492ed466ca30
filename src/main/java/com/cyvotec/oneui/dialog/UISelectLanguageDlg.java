/*
 * Builds and shows a single-choice list of the available languages, with the saved login language
 * code preselected. The constructor does all the work and shows the dialog itself. Picking a
 * language either passes it to the DialogSelectInterface taken from the NAView, or, when there is
 * none, asks for confirmation, saves the code and restarts the app. Closing or cancelling only
 * dismisses the dialog.
 */
package com.cyvotec.oneui.dialog;

import android.app.Activity;
import android.content.Context;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.CommonFun;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.Langauge;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.oneui.components.NAView;

import java.util.List;

/**
 * 언어 변경 dialog
 */
public class UISelectLanguageDlg extends UiSelectDlg {

    String[] strList = null;
    int mCheckItem = 0;
    Activity mAct;

    /**
     * Static, so it is shared by every instance; each closing path below sets it back to false.
     */
    static boolean isShowDlg = false;

    public UISelectLanguageDlg(Context context, NAView nav) {
        super(context, nav);

        mAct = (Activity) context;
        // Runs on the base context before the title and button strings below are loaded.
        DataStore.getLangaugeList().setLocale(mAct.getBaseContext());

        final List langaugeList = DataStore.getLangaugeList().getLangaugeList();
        final PropertyDataStore prop = PropertyDataStore.NC();

        // With no languages, the constructor returns before building or showing anything.
        if (langaugeList.size() == 0) {
            return;
        }

        strList = new String[langaugeList.size()];

        String selCode = prop.getLoginSelectLangCode();
        // mCheckItem stays 0 when no code matches the saved one, so the first language is
        // preselected.
        for (int i = 0; i < langaugeList.size(); i++) {

            strList[i] = ((Langauge) langaugeList.get(i)).getName();
            if (((Langauge) langaugeList.get(i)).getCode().equals(selCode))
                mCheckItem = i;
        }

        setTitle(mAct.getResources().getString(R.string.Config_SelectLanguage));
        setIcon(R.drawable.pop_setup);
        setSingleChoiceItems(strList, mCheckItem, (dialog, which) -> {
            isShowDlg = false;
            dialog.dismiss();

            final Langauge langauge = (Langauge) langaugeList.get(which);
            // The field is read at click time, so a listener set with setDialogSelectInterface
            // after construction is the one used.
            if (dialogSelectInterface != null) {
                dialogSelectInterface.onSelect(DialogSelectInterface.SetLanguage, langauge);
            } else {
                NewAlertDialogBuilder alertDlg = new NewAlertDialogBuilder(
                        mAct);
                alertDlg.setIcon(R.drawable.pop_confirm);
                alertDlg.setTitle(mAct.getString(R.string.Login_Language));
                alertDlg.setMessage(mAct.getString(R.string.Login_LanguageApplay));
                alertDlg.setPositiveButton(mAct.getString(R.string.Yes),
                        (dialog1, which1) -> {

                            // Only a confirmed choice is saved, and the app restarts to apply it;
                            // No leaves the saved code unchanged.
                            prop.setLoginSelectLangCode(langauge.getCode());
                            CommonFun.restartApp(mAct, false);
                        });
                alertDlg.setNegativeButton(mAct.getString(R.string.No),
                        null);
                alertDlg.create().show();
            }
        });

        setNegativeButton(mAct.getString(com.cyvotec.framework.R.string.Close), (dialog, which) -> {
            isShowDlg = false;
            dialog.dismiss();
        });
        setOnCancelListener(dialog -> isShowDlg = false);

        create().show();
    }
}
