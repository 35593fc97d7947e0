package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

/**
 * Confirm handler for a dialog with a checkbox. It stores the checkbox choice under the path key,
 * then continues the pending operation according to operationType.
 */
class CheckedContinueListener implements DialogInterface.OnClickListener
{
    /**
     * <p>当前EsBaseFileActivity activity.</p>
     */
    final EsBaseFileActivity activity;
    /**
     * <p>当前CheckBox checkBox.</p>
     */
    final CheckBox checkBox;
    /**
     * <p>当前String path.</p>
     */
    final String path;

    /**
     * Instantiates a new checked continue listener. 构造CheckedContinueListener
     * 类的新实例
     * 
     * @param activity
     *            the activity that asked
     * @param checkBox
     *            the dialog's checkbox
     * @param path
     *            the key the choice is stored under
     */
    CheckedContinueListener(EsBaseFileActivity activity, CheckBox checkBox, String path)
    {
        this.activity = activity;
        this.checkBox = checkBox;
        this.path = path;
    }

    /**
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which)
    {
        // A checked box stores 0 and an unchecked box stores 1. The value is written before any
        // branch runs, so it is saved even when nothing starts.
        int flag;
        if (checkBox.isChecked())
        {
            flag = 0;
        }
        else
        {
            flag = 1;
        }

        EasyFileUtils.putSharedInt(activity.context, path, flag);

        // Type 3 starts at once. Types 4 and 5 go through the storage check first. Any other type
        // only stores the choice and dismisses the dialog.
        if (activity.operationType == 3)
        {
            activity.startOperation();
        }
        else if ((activity.operationType == 4)
                || (activity.operationType == 5))
        {
            if (EasyFileUtils.isStorageLow(activity.context) == false)
            {
                activity.showCapacityDialog();
            }
            else
            {
                activity.startOperation();
            }
        }

        // The dialog is dismissed on every path, after the operation or capacity dialog has been
        // started.
        dialog.dismiss();
    }
}
