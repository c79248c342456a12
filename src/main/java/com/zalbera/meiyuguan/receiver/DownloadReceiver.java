/*
 * Shows download progress as a notification when a broadcast names this app's package, and removes
 * that notification once the reported percent reaches 100.
 */
package com.zalbera.meiyuguan.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalbera.meiyuguan.R;
import com.obretec.utils.Utils;

public class DownloadReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String packName = intent.getStringExtra("package_name");
		// Broadcasts that name any other package are ignored.
		if (Utils.getPackage(context).equals(packName)) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Without a download_id extra, every update uses Integer.MAX_VALUE as the id, so
			// separate downloads would share one notification.
			int notificationId = intent.getIntExtra("download_id", Integer.MAX_VALUE);
			long fileSize = intent.getLongExtra("file_size", 0);
			long downloadedSize = intent.getLongExtra("download_size", 0);
			int percent = intent.getIntExtra("percent", 0);
			if (percent >= 100) {
				nm.cancel(notificationId);
			} else {
				Notification notification = new Notification();
				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
				// Both sizes are narrowed to int for the progress bar: the file size is the
				// maximum and the downloaded bytes are the progress.
				contentView.setProgressBar(R.id.progressBar1, (int) fileSize, (int) downloadedSize, false);
				contentView.setTextViewText(R.id.text, percent + "%");
				notification.icon = R.drawable.icon;
				notification.contentView = contentView;
				nm.notify(notificationId, notification);
			}

		}
	}
}
