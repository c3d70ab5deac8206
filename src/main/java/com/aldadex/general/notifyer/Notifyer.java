/*
 * Posts Android notifications for pushes and chat messages. showNotification first asks
 * hasProjectName whether the push names a project the app knows, and drops the push if it does
 * not. It checks the app's built-in project, the projects downloaded under the root project and
 * the projects of downloaded app users. For a known project it picks the screen to open, gets or
 * creates a per-project channel on Android O and later, adds the project's stored icon, and posts
 * with an id taken from the clock. showChatNotification posts a simpler notification on the same
 * channel id, so whichever method runs first creates that channel.
 */
package com.aldadex.general.notifyer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.conferenceAndEvents.DownloadedProjects;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.projects.Project;

import java.io.File;
import java.util.ArrayList;

public class Notifyer {

    final private static String TAG = "Notifyer";

    /**
     * Checks in order and stops at the first match: the app's project_name resource, then the
     * names of projects downloaded under the root project, then each downloaded app user's project
     * string. A null name or no match gives false. Example: with downloaded projects A and B and
     * no users, "B" is true on the second check and "C" is false.
     */
    public static boolean hasProjectName(String notifyProjectName, Context context){
        if(notifyProjectName == null)
            return false;

        if(notifyProjectName.equals(context.getString(R.string.project_name)))
            return true;

        Global global = (Global) context.getApplicationContext();

        ArrayList<Project> projectList = global.getDownloadedProjectsList(global.getRootProjectName());

        if(projectList != null) {
            for (Project project : projectList) {
                if (project.getName().equals(notifyProjectName))
                    return true;
            }
        }

        ArrayList<AppUser> appUsers = global.getDownloadedProjectListAppUsers();
        LogHelper.debug(TAG, "appUsers: "+appUsers);
        if(appUsers != null) {
            LogHelper.debug(TAG, "appUsers.size(): "+appUsers.size());
            for (AppUser appUser : appUsers) {
                LogHelper.debug(TAG, "appUser, project: " + appUser.getProjectStr());
                if (appUser.getProjectStr().equals(notifyProjectName))
                    return true;
            }
        }
        return false;
    }

    public static void showNotification(final String title, final String message, final String notifyProjectName, Context context)
    {
        LogHelper.debug(TAG, "showNotification, project: "+notifyProjectName+", title: " + title + ", message: " + message);
        if (!hasProjectName(notifyProjectName, context)) {
            LogHelper.debug(TAG, "Recieved push to project: "+notifyProjectName);
            return;
        }

        // Casting the millisecond clock to int keeps only its low 32 bits, so the id may be
        // negative. It is both the notification id and the PendingIntent request code. Two calls
        // in the same millisecond share an id, and the later notification replaces the earlier
        // one.
        int iUniqueId = (int) (System.currentTimeMillis());

        Intent openNotificationIntent = null;
        Global global = (Global) context.getApplicationContext();

        ArrayList<AppUser> appUsers = global.getDownloadedProjectListAppUsers();
        // Chooses the screen to open. With downloaded app users, a current project other than the
        // built-in one opens ConferenceHomeActivity, and the built-in project opens
        // DownloadedProjects. With no app users, ConferenceHomeActivity opens.
        if(appUsers.size() > 0) {
            LogHelper.debug(TAG, "hasActiveProject - appUsers.size(): "+appUsers.size());

            String projectName = global.getProjectName();

            if(!projectName.equals(global.getString(R.string.project_name)))
                openNotificationIntent = new Intent(context, ConferenceHomeActivity.class);
            else
                openNotificationIntent = new Intent(context, DownloadedProjects.class);
        }else{
            openNotificationIntent = new Intent(context, ConferenceHomeActivity.class);
        }
        openNotificationIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_TITLE, title);
        openNotificationIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_MESSAGE, message);
        openNotificationIntent.putExtra(ConferenceHomeActivity.NOTIFICATION_PROJECT, notifyProjectName);

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the current project, not after notifyProjectName, so a
            // push for another known project lands on the current project's channel. Example:
            // current project "Expo" gives the id "Expo_default_channel_1" and the name
            // "Expo_default_channel".
            CharSequence name = global.getProjectName()+"_default_channel";
            String channelId = global.getProjectName()+"_default_channel_1";
            String description = global.getProjectName()+"_default_channel_1";
            NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);

            // The channel is created only when missing, and Android keeps its importance and
            // vibration fixed once it exists. If showChatNotification created it first, its
            // plainer settings stay.
            if (channel == null) {
                channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(description);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{500, 500, 500});
                mNotificationManager.createNotificationChannel(channel);
            }

            builder =
                    new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setTicker(message)
                    .setVibrate(new long[]{500, 500, 500});
        } else {
            // Before Android O, sound and vibration belong to each notification rather than to a
            // channel, so they are set on the builder.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder =
                    new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSound(alarmSound)
                    .setVibrate(new long[]{500, 500, 500});
        }

        // The large icon is the notified project's icon_152.png under its storage path. When
        // loading gives null, the notification goes out without a large icon.
        String iconPath = global.getStoragePath(notifyProjectName)+ File.separator+"icon_152.png";
        Bitmap bitmap = ImageHelper.loadImageWithFullPath(iconPath, 100, 100, global);
        if(bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for ConferenceHomeActivity beneath the opened
        // screen, so Back walks up through them.
        stackBuilder.addParentStack(ConferenceHomeActivity.class);

        stackBuilder.addNextIntent(openNotificationIntent);
        // The notification's own id is its request code, so each notification keeps its own
        // PendingIntent with its own title and message. Android 12+ requires the mutability flag.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        iUniqueId,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        builder.setContentIntent(resultPendingIntent);

        mNotificationManager.notify(iUniqueId, builder.build());

    }

    /**
     * Posts the title and message on the current project's channel (created when missing), with the
     * title as ticker text, default sound and auto-cancel; tapping it opens the home screen. The id
     * comes from the clock, as in showNotification.
     */
    public static void showChatNotification(final String title, final String message, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String project = ((Global) context.getApplicationContext()).getProjectName();
        // Only on Android O and later, and only when the channel is missing, it is created with
        // high importance and without the description or vibration that showNotification sets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(project + "_default_channel_1") == null)
            mNotificationManager.createNotificationChannel(new NotificationChannel(project + "_default_channel_1", project + "_default_channel", NotificationManager.IMPORTANCE_HIGH));
        Intent intent = new Intent(context, ConferenceHomeActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every chat notification share one
        // PendingIntent. The intent carries no extras, so sharing leaves the opened screen the
        // same.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The compat builder ignores this channel id before Android O.
        Notification notification = new NotificationCompat.Builder(context, project + "_default_channel_1")
                .setSmallIcon(R.drawable.icon_144).setTicker(title).setWhen(System.currentTimeMillis())
                .setContentTitle(title).setContentText(message).setContentIntent(notificationIntent)
                .setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).build();
        int iUniqueId = (int) (System.currentTimeMillis());
        mNotificationManager.notify(iUniqueId, notification);
    }
}
