/*
 * Tracks offer apps the user has been sent to install and starts the reward screen once each one
 * appears on the device. A start intent carrying an ApplicationInstallHolder either pays the
 * reward at once, drops the holder, or saves it and opens the store page. Pending holders live in
 * the holders list, which is loaded from a serialized file in onCreate and rewritten after each
 * change. A package-added receiver and every start call updateNotification, which shows one
 * notification for the first installed holder. Tapping that notification restarts this service
 * with TRIGGER_REWARD, and getPendingRewardIntent lets callers claim a reward from the file
 * without the service.
 */
package com.draratix.android.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.utility.ApplicationInstallHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ApplicationInstallService extends Service
{
	public static final String TAG = "ApplicationInstallService";
	public static final String DRARATIX_HOLDER_COMPLETE_INTENT_KEY = "DRARATIX_HOLDER_COMPLETE_KEY";
	public static final String HOLDER_KEY = "APPLICATION_INSTALL_HOLDER";
	/**
	 * Boolean extra: with a holder, removes every pending holder for that appId, with no reward
	 * and no store page.
	 */
	public static final String REMOVE_HOLDER_KEY = "REMOVE_HOLDER_KEY";
	/**
	 * Boolean extra set by the notification's PendingIntent; it pays the reward for the attached
	 * holder directly.
	 */
	public static final String TRIGGER_REWARD = "TRIGGER_REWARD";

	/**
	 * A single id is shared by all holders, so at most one install notification exists, and each
	 * update replaces or cancels it.
	 */
	private static final int APPLICATION_INSTALLED_ALERT_ID = 1;
	private static final int ICON = 17301514;
	/**
	 * Pending installs, kept at one entry per appId by removeAnyHoldersForAppId before each add;
	 * every change is followed by writeHoldersToFile so the file matches the list.
	 */
	private ArrayList<ApplicationInstallHolder> holders = new ArrayList<ApplicationInstallHolder>();
	private Handler handler = null;

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	/**
	 * Fires on any package install, not only offer apps; updateNotification then checks which
	 * pending holders are now installed.
	 */
	BroadcastReceiver bc = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "Message Received " + intent);
			
			if(holders.size() > 0){ 
				Log.v(TAG, "Run!" + hashCode());
				updateNotification();
			}
		}
	};
	
	@Override
	public void onCreate(){
		Log.v(TAG, "ON CREATE");
		// Loaded before the receiver is registered, so the first broadcast already sees holders
		// saved by an earlier process.
		holders = loadHoldersFromDisk(this);

		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED carries a package: data URI, and a filter only matches intents with
		// data when their scheme is declared.
		packageFilter.addDataScheme("package");

		registerReceiver(bc, packageFilter);

		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.v(TAG, "ON START COMMAND");
		ApplicationInstallHolder holder = null;
		if (intent != null && intent.getExtras() != null){
			Log.v(TAG, "Got Extras");
			holder = (ApplicationInstallHolder) intent.getExtras().get(HOLDER_KEY);
			// The installed check comes first, so a holder whose app is already present is
			// rewarded whatever other flags the intent has.
			if (DraraTixHelper.getInstance().isPackageInstalled(holder.appId)) {
				triggerReward(holder);
				holder = null;
			}
			else if (intent.getBooleanExtra(TRIGGER_REWARD, false)) {
				triggerReward(holder);
				holder = null;
			}
			else if (intent.getBooleanExtra(REMOVE_HOLDER_KEY, false)) {
				removeAnyHoldersForAppId(holders, holder.appId);
				holder = null;
			}
		}
		// Only a holder that is not yet installed and not flagged for reward or removal reaches
		// this point.
		if (holder != null) {
			// Replacing any older holder for the same appId keeps one entry per app, and the file
			// is written before leaving for the store so the holder outlives the process.
			removeAnyHoldersForAppId(holders, holder.appId);
			holders.add(holder);
			writeHoldersToFile(holders, this);

			Intent marketIntent = null;
			try {
				marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + holder.appId));
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(marketIntent);
			} catch (ActivityNotFoundException anfe) {
				// No store app available, fall back to the web store page
				marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + holder.appId));
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(marketIntent);
			}
		}

		// Runs on every start, including a sticky restart with a null intent, so the notification
		// always reflects the current list.
		updateNotification();

		if (null == handler){
			handler = new Handler();
		}

		// The system may restart the service with a null intent; the intent != null check above
		// turns that into a plain notification refresh.
		return START_STICKY;
	}

	/**
	 * Iterates over a copy so that removing from holders does not break the loop; for example, [a,
	 * b, a] with appId a leaves [b].
	 */
	private static void removeAnyHoldersForAppId(ArrayList<ApplicationInstallHolder> holders, String appId) {
		ArrayList<ApplicationInstallHolder> copyForIteration = new ArrayList<ApplicationInstallHolder>(holders);
		for (ApplicationInstallHolder current : copyForIteration) {
			if (current.appId.equals(appId)) {
				holders.remove(current);
			}
		}
	}

	/**
	 * CLEAR_TOP brings an existing DraraTixOfferViewerActivity forward and closes anything above
	 * it. The activity receives both the holder and its offer.
	 */
	private static Intent getIntentForReward(ApplicationInstallHolder holder, Context context) {
		Intent rewardIntent = new Intent(context, DraraTixOfferViewerActivity.class);
		rewardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		rewardIntent.putExtra(HOLDER_KEY, holder);
		rewardIntent.putExtra("&%&hyprmx_offerkey()*", holder.offer);
		return rewardIntent;
	}

	/**
	 * The holder leaves the list, the file and the notification before the activity starts, so
	 * neither the next update nor getPendingRewardIntent offers it again. NEW_TASK is needed
	 * because the activity is started from a Service context.
	 */
	private void triggerReward(ApplicationInstallHolder holder) {
		removeAnyHoldersForAppId(holders, holder.appId);
		writeHoldersToFile(holders, this);
		updateNotification();
		Intent rewardIntent = getIntentForReward(holder, this);
		rewardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(rewardIntent);
	}

	/**
	 * Builds the notification's tap action: it sends this service the holder with TRIGGER_REWARD
	 * set, which leads to the reward branch in onStartCommand.
	 */
	private PendingIntent pendingIntentForInstalledHolder(ApplicationInstallHolder holder){
		Intent triggerService = new Intent(this, ApplicationInstallService.class);

		triggerService.putExtra(HOLDER_KEY, holder);
		triggerService.putExtra(TRIGGER_REWARD, true);

		return PendingIntent.getService(this, 0, triggerService, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		NotificationManager noManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		noManager.cancel(APPLICATION_INSTALLED_ALERT_ID);

		stopSelf();
	}

	/**
	 * Returns the first holder in list order whose package is installed, or null. For example,
	 * with a not installed and b and c installed, [a, b, c] yields b.
	 */
	private static ApplicationInstallHolder firstInstalledHolderIn(ArrayList<ApplicationInstallHolder> holders) {
		ApplicationInstallHolder holderToComplete = null;
		ArrayList<ApplicationInstallHolder> holderCopy = new ArrayList<ApplicationInstallHolder>(holders);
		for (ApplicationInstallHolder currentHolder : holderCopy){
			if (DraraTixHelper.getInstance().isPackageInstalled(currentHolder.appId)) {
				holderToComplete = currentHolder;
				break;
			}
		}
		return holderToComplete;
	}

	/**
	 * Shows the notification for firstInstalledHolderIn, or cancels it when none is installed.
	 * After b's reward removes b, the next call shows c.
	 */
	private void updateNotification() {
		Log.v(TAG, "Update Notification");

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		ApplicationInstallHolder holderToComplete = firstInstalledHolderIn(holders);

		if (null != holderToComplete) {
			Notification notification;

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setContentTitle(holderToComplete.offer.getNotificationTitle())
					.setContentText(holderToComplete.offer.getNotificationBody())
					.setAutoCancel(true)
					.setOngoing(true)
					.setSmallIcon(ICON);
			
			builder.setContentIntent(pendingIntentForInstalledHolder(holderToComplete));
			notification = builder.build();
			
			notificationManager.notify(APPLICATION_INSTALLED_ALERT_ID, notification); 
		}
		else {
			notificationManager.cancel(APPLICATION_INSTALLED_ALERT_ID);
		}
	}
	
	/**
	 * A missing or unreadable file, or an unknown class, yields an empty list, so the service
	 * starts with no pending holders.
	 */
	private static ArrayList<ApplicationInstallHolder> loadHoldersFromDisk(Context context){
		ArrayList<ApplicationInstallHolder> holders = new ArrayList<ApplicationInstallHolder>();

		try {
			FileInputStream streamIn = new FileInputStream(applicationInstallsDataFilePath(context));
			ObjectInputStream objectinputstream = new ObjectInputStream(streamIn);
			holders = (ArrayList<ApplicationInstallHolder>) objectinputstream.readObject();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return holders;
	}
	
	/**
	 * Overwrites the whole file with the current list; write errors are ignored, so the in-memory
	 * list stays the only copy until a later write succeeds.
	 */
	private static void writeHoldersToFile(ArrayList<ApplicationInstallHolder> holders, Context context){
		try {
			FileOutputStream fout = new FileOutputStream(applicationInstallsDataFilePath(context));
			ObjectOutputStream oos = new ObjectOutputStream(fout);			
			oos.writeObject(holders);
			oos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	@Override
	public void onDestroy(){
		Log.v(TAG, "ON DESTROY. Holders: " + holders.size());

		writeHoldersToFile(holders, this);
		unregisterReceiver(bc);

		super.onDestroy();
	}

	private static String applicationInstallsDataFilePath(Context context){

		// The file sits in the parent of getFilesDir, the app's own data directory, under the
		// fixed name application_installs.data.
		String appDirectory = context.getFilesDir().getParentFile().getAbsolutePath();

		String path = appDirectory + File.separator + "application_installs.data";

		return path;
	}

	/**
	 * Works without a running service: it claims the first installed holder from the file and
	 * removes it there so it is not claimed twice, returning null when none is installed. It edits
	 * only the file; a running service keeps its own list and writes that list back on its next
	 * save.
	 */
	public static Intent getPendingRewardIntent(Context context) {
		ArrayList<ApplicationInstallHolder> holders = ApplicationInstallService.loadHoldersFromDisk(context);
		ApplicationInstallHolder holder = ApplicationInstallService.firstInstalledHolderIn(holders);
		Intent intentForReward = null;
		if (holder != null) {
			ApplicationInstallService.removeAnyHoldersForAppId(holders, holder.appId);
			writeHoldersToFile(holders, context);
			intentForReward = ApplicationInstallService.getIntentForReward(holder, context);
		}
		return intentForReward;
	}
}
