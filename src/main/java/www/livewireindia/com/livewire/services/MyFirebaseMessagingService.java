/*
 * Turns incoming Firebase data messages into system notifications, showing one only when
 * notifications are on in the session, the message's FCM value is "Success" and its student_type
 * maps onto the logged-in user's type. onMessageReceived copies the payload into instance fields,
 * compares the message's student_type with the one in the stored login session, and then calls one
 * of two sendNotification overloads depending on image_status. The path field is set there and
 * read later by both overloads as the Dashboard "page" extra, so it must be assigned before either
 * is called. Both overloads post under the same channel and notification id, so a newer
 * notification replaces the shown one.
 */
package www.livewireindia.com.livewire.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.Login;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
        /**
         * Payload values from the latest data message, kept as instance state so the
         * sendNotification overloads can read path; each message overwrites the previous one's
         * values, and a missing key sets its field to null.
         */
        String FCM = "",message, title,image,path="",image_status,student_type="0",type;
        /**
         * Picture fetched for the latest image message; null when the download or decode failed.
         */
        Bitmap bitmap;
        /**
         * Reset to "0" for each message, so a message that no branch below assigns shows to no
         * one.
         */
        String student_type1 ="0";

        /**
         * Only messages with a non-empty data map are handled. A key absent from the map yields
         * null, and the first equals call on it throws a NullPointerException that the generic
         * catch swallows, so a message missing FCM or student_type, or type or image_status once
         * they are reached, posts nothing.
         */
        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            //handle when receive notification via data event
            if (remoteMessage.getData().size() > 0) {
                try {
                    FCM = remoteMessage.getData().get("FCM");
                    message = remoteMessage.getData().get("body");
                    title = remoteMessage.getData().get("title");
                    image = remoteMessage.getData().get("image");
                    image_status = remoteMessage.getData().get("image_status");
                    type = remoteMessage.getData().get("type");
                    path = remoteMessage.getData().get("path");
                    student_type=remoteMessage.getData().get("student_type");
                    student_type1 = "0";
                    SessionManager session = new SessionManager(getApplicationContext());
                    if (session.isNotificationOn()) {
                        if (FCM.equals("Success")) {
                            // The login session holds a JSON array as a string; Gson turns it into
                            // a list so org.json can wrap it, and the first element carries the
                            // user's student_type. If the array is empty, getJSONObject(0) throws
                            // JSONException and nothing is posted.
                            HashMap<String, String> Loginuser = new SessionManager(getApplicationContext()).getLoginSession();
                            String loginDetail = Loginuser.get("login");
                            Gson gson = new Gson();
                            ArrayList loginList = gson.fromJson(loginDetail, ArrayList.class);
                            JSONArray LoginArray = new JSONArray(loginList);
                            JSONObject LoginObject = LoginArray.getJSONObject(0);

                            String student_type_login = LoginObject.getString("student_type");
                            // Messages tagged "1" and "2" are swapped: for a "1" message and a
                            // user of type "2", student_type1 becomes "2" and the check below
                            // passes, while a type "1" user gets "2" against "1" and sees nothing.
                            if(student_type.equals("1")){
                                student_type1="2";
                            }
                            else if(student_type.equals("2")){
                                student_type1="1";
                            }

                            // Overrides the swap for users of login type "3", who see both "1" and
                            // "2" messages: login "3" with message "1" gives student_type1 "3",
                            // equal to the login type.
                            if(student_type_login.equals("3") && student_type.equals("1")){
                                student_type1="3";
                            }
                            else if(student_type_login.equals("3") && student_type.equals("2")){
                                student_type1="3";
                            }
                            else if(student_type.equals("3")){
                                // A "3" message only matches when isDLMIn is true.
                                if(new SessionManager(getApplicationContext()).isDLMIn()) {
                                    student_type1 = student_type_login;
                                }
                            }
                            else if(student_type.equals("4")){
                                // A "4" message copies the user's own type, so it always passes
                                // the match below.
                                student_type1 = student_type_login;
                            }
                            // Nothing is posted unless the mapped value equals the user's type.
                            if (student_type1.equals(student_type_login)) {
                                // Type "1" messages also need isLoggedIn; other types are posted
                                // even when logged out, and tapping them then opens Login.
                                if (type.equals("1")) {
                                    if(new SessionManager(getApplicationContext()).isLoggedIn()) {
                                        // With image_status "1" the picture is downloaded on this
                                        // thread before posting; if the download fails the bitmap
                                        // is null and the picture overload is still used.
                                        if (image_status.equals("1")) {
                                            bitmap = getBitmapfromUrl(image);
                                            sendNotification(message, title, bitmap);
                                        } else {
                                            sendNotification(message, title);
                                        }
                                    }
                                } else {
                                    if (image_status.equals("1")) {
                                        bitmap = getBitmapfromUrl(image);
                                        sendNotification(message, title, bitmap);
                                    } else {
                                        sendNotification(message, title);
                                    }
                                }

                            }


                        }
                    }
                } catch (JSONException e) {
                    // JSON errors from reading the login session are printed; any other exception,
                    // including the NullPointerException from a missing key, is dropped without
                    // output.
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
            remoteMessage.getNotification();
        }

        /**
         * Opens a blocking HTTP connection to imageUrl and decodes the response body into a
         * Bitmap. Returns null if the URL is null or malformed, the connection or read fails, or
         * BitmapFactory cannot decode the bytes.
         */
        public Bitmap getBitmapfromUrl(String imageUrl) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        /**
         * Posts a text-only notification whose tap opens Dashboard with the current path as its
         * "page" extra when logged in, or Login otherwise. Any exception while building or posting
         * is discarded, so a failure shows nothing.
         */
        private void sendNotification(String messageBody, String title) {
            try {
                Intent intent = null;
                if (new SessionManager(getApplicationContext()).isLoggedIn()) {
                    intent = new Intent(this, Dashboard.class);
                    intent.putExtra("page", path);
                } else {
                    intent = new Intent(this, Login.class);
                }
                // If the target activity is already running in the task, CLEAR_TOP closes the
                // activities above it and brings it to the top instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Request code 0 is shared by both overloads, and FLAG_ONE_SHOT lets the
                // PendingIntent be sent only once. FLAG_UPDATE_CURRENT gives one still pending
                // this message's page.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                // Both overloads use this one channel id.
                String channelId = "Notification";
                Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.icon1)
                                .setColor(ContextCompat.getColor(this, R.color.logo1))
                                .setContentTitle(title)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent)
                                .setWhen(System.currentTimeMillis())
                                .setSound(defaultSoundUri)
                                .setVibrate(new long[]{1000L})
                                .setGroupSummary(true);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels exist from Android 8.0. There the channel is created with the message
                // title as its visible name; creating an existing id again only updates that name,
                // and the channel's importance and settings take the place of the builder's sound
                // and vibration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, title, importance);
                    notificationManager.createNotificationChannel(notificationChannel);
                    notificationBuilder.setChannelId(channelId);
                }
                // The id is fixed at 0, so each new notification replaces whichever one this
                // service posted before.
                notificationManager.notify(0, notificationBuilder.build());

            }catch(Exception e){}
        }
        /**
         * Same steps as the text-only overload, but adds a BigPictureStyle that shows bitmap when
         * the notification is expanded, with the title as the expanded title and the message as
         * summary text.
         */
        private void sendNotification(String messageBody,String title,Bitmap bitmap) {
        try {
         Intent intent = null;

            if(new SessionManager(getApplicationContext()).isLoggedIn()){
                intent = new Intent(this, Dashboard.class);
                intent.putExtra("page",path);
            }else {
                intent= new Intent(this, Login.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = "Notification";
            Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.icon1)
                            .setColor(ContextCompat.getColor(this, R.color.logo1))
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(title).setSummaryText(messageBody))
                            .setContentIntent(pendingIntent)
                            .setWhen(System.currentTimeMillis())
                            .setSound(defaultSoundUri)
                            .setVibrate(new long[]{1000})
                            .setGroupSummary(true);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, title, importance);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setChannelId(channelId);
            }
            // Shares id 0 with the text overload, so picture and text notifications replace each
            // other.
            notificationManager.notify(0, notificationBuilder.build());
        }catch(Exception e){}
        }



}
