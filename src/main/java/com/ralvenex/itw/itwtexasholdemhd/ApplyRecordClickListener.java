/*
 * Dialog OK-button handler that passes the sync task's parsed server reply to its activity's
 * applyRecordResponse, replacing the local record with the server's.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.content.DialogInterface;

//대치적용을 실전적으로 진행할때 리용되는 처리기
class ApplyRecordClickListener implements DialogInterface.OnClickListener
{
    final RecordSyncTask task;

    ApplyRecordClickListener(RecordSyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.applyRecordResponse(task.result);
    }
}
