/*
 * Turns each incoming Firebase message into one system notification. The data values are scanned
 * for a URL from which SongHelper yields a mixtape id. When one is found, tapping opens the detail
 * screen of the navigation graph with that id; otherwise it opens MainActivity. Title, text and an
 * optional picture come from the message's notification part. The picture is fetched before the
 * notification is posted on a channel, which is created on Android 8 and later.
 */
package com.telnevia.mobile.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.URLUtil

import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder

import com.bumptech.glide.Glide
import com.telnevia.mobile.R
import com.telnevia.mobile.view.ui.activity.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import com.bumptech.glide.load.engine.DiskCacheStrategy

import util.SongHelper

class FCMService : FirebaseMessagingService() {

    override fun onNewToken(p0: String) {
    }

    override fun onMessageReceived(message: RemoteMessage) {

        val data = message.data
        val body = message.notification
        var mixtapeId: String? = null
        val contentIntent = Intent(this, MainActivity::class.java)

        // the first URL value that names a mixtape decides where the notification leads
        for ((key, value) in data) {
            // Keys are ignored, and only values that parse as URLs are tried.
            if (!URLUtil.isValidUrl(value)) continue
            val mixtapeUri = Uri.parse(value)
            val candidateId = SongHelper.getMixtapeId(mixtapeUri)
            // A null or blank id keeps the scan going. With no match, the notification falls back
            // to MainActivity.
            if (candidateId != null && !candidateId.isBlank()) {
                mixtapeId = candidateId
                break
            }
        }
        //start the activity to the correct mixtape
        val contentPendingIntent = if (mixtapeId != null && !mixtapeId.isEmpty()) {
            // The id string is converted with toInt, which throws for any value that is not a
            // whole number in Int range, such as "12a".
            NavDeepLinkBuilder(this)
                .setGraph(R.xml.nav_graph)
                .setDestination(R.id.detailFragment)
                .setArguments(Bundle().apply { putInt("mixtapeId", mixtapeId.toInt()) })
                // Android 12 and later need the mutability flag, which this navigation version leaves out.
                .createTaskStackBuilder()
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        // The same channel id names both the builder's channel and the channel created below.
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        /**
         * Here we build the notification
         */
        var notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(body?.title)
            .setContentText(body?.body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(contentPendingIntent)

        //load the image with glide, blocking until it is ready
        body?.imageUrl?.let { imageUri ->
            val bitmap: Bitmap = try {
                Glide.with(this)
                    .asBitmap()
                    .load(imageUri.toString())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .submit()
                    .get()
            } catch (e: Exception) {
                return@let
            }

            // get() blocks the calling thread, which FirebaseMessagingService runs off the main
            // thread. A failed load leaves the notification without the picture.
            notification.setLargeIcon(bitmap)
            // bigLargeIcon(null) hides the large icon while the notification is expanded, so the
            // picture shows only once.
            notification.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //oreo or above requires a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second one, so repeating
            // this for every message adds no channels.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    "Tapedeck",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another one.
        notificationManager.notify(0, notification.build())
    }
}
