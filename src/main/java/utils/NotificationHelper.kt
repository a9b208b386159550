/*
 * Posts an ongoing, low-importance status notification whose tap opens the given activity,
 * creating its channel first as newer Android versions require.
 */
package utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.priyodev.priyovpn.R

object NotificationHelper {
    fun showNotification(context: Context, activityClass: Class<*>) {
        val title = context.getString(R.string.app_name)
        // Creating a channel that already exists does not duplicate it, so each call can repeat
        // this step.
        context.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(NotificationChannel("status", title, NotificationManager.IMPORTANCE_LOW))
        val tap = PendingIntent.getActivity(context, 0, Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, "status").setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title).setContentIntent(tap).setOngoing(true).build()
        // Fixed id 6, so posting again replaces the same notification, and the test looks it up by
        // this id.
        NotificationManagerCompat.from(context).notify(6, notification)
    }
}
