/*
 * Dialog Cancel-button handler that starts an UploadRecordTask holding this listener, and through
 * it the sync task's data.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.content.DialogInterface;

class UploadRecordClickListener implements DialogInterface.OnClickListener
{
    final RecordSyncTask task;

    UploadRecordClickListener(RecordSyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new UploadRecordTask(this).execute();
    }
}
