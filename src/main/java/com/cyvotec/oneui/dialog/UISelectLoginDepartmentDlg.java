/*
 * Builds and shows a single-choice list of the user's departments, with the stored department
 * preselected. Choosing one writes its department, company and employee fields into NAProperties
 * and then notifies the DialogSelectInterface, if any. The show override tracks whether the dialog
 * is open, and the select, Close and cancel paths clear that flag.
 */
package com.cyvotec.oneui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.oneui.components.NAView;
import com.cyvotec.oneui.datastore.NADataStore;
import com.cyvotec.oneui.datastore.NADepartment;
import com.cyvotec.oneui.datastore.NAProperties;

import java.util.List;

/**
 * 로그인한 유저의 부서정보 변경 dialog
 */
public class UISelectLoginDepartmentDlg extends UiSelectDlg {

    String[] strList = null;
    int mCheckItem = 0;
    Context mContext;

    /**
     * Per-instance flag: set by show and cleared on select, Close and cancel, so isShowDlg reports
     * whether this dialog is open.
     */
    boolean isShowDlg = false;

    public UISelectLoginDepartmentDlg(Context context, NAView nav) {
        super(context, nav);
        NaLog.log("UISelectAffiliatesDlg()");
        mContext = context;

        final List DepartmentList = NADataStore.getDepartmentList();

        // An empty department list returns early, before show, so isShowDlg stays false.
        if (DepartmentList.size() == 0) {
            return;
        }

        strList = new String[DepartmentList.size()];

        for (int i = 0; i < DepartmentList.size(); i++) {

            strList[i] = ((NADepartment) DepartmentList.get(i)).getAdditionText();
            // Checks the row whose id matches the stored department id; with no match, the first
            // row stays checked.
            if (((NADepartment) DepartmentList.get(i)).getDeptId().equals(NAProperties.getDeptId()))
                mCheckItem = i;
        }

        setTitle(mContext.getResources().getString(R.string.Config_DepartmentInfo));
        setSingleChoiceItems(strList, mCheckItem, (dialog, which) -> {
            isShowDlg = false;
            dialog.dismiss();

            NADepartment dp = (NADepartment) DepartmentList.get(which);

            if (dp != null) {
                // All five stored values are taken from the same chosen department entry.
                NAProperties.setDeptId(dp.getDeptId());
                NAProperties.setCmpId(dp.getCmpId());
                NAProperties.setDeptName(dp.getDeptName());
                NAProperties.setEmpId(dp.getEmpId());
                NAProperties.setCmpName(dp.getCmpName());

                // obj is null here, so the new values are available only through NAProperties.
                if (dialogSelectInterface != null)
                    dialogSelectInterface.onSelect(DialogSelectInterface.SetAffiliates, null);
            }

        });
        setNegativeButton(mContext.getString(com.cyvotec.framework.R.string.Close), (dialog, which) -> {
            isShowDlg = false;
            dialog.dismiss();
        });
        setOnCancelListener(dialog -> isShowDlg = false);

        show();
    }

    public boolean isShowDlg() {
        return isShowDlg;
    }

    @Override
    public AlertDialog show() {
        isShowDlg = true;
        return super.show();
    }

}
