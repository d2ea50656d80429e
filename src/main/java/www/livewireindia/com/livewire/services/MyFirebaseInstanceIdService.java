/*
 * Receives each new Firebase Cloud Messaging registration token and passes it straight to the base
 * class without storing or sending it.
 */
package www.livewireindia.com.livewire.services;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {
    private static final String TAG = "www.livewireindia.com.livewire.services.MyFirebaseInstanceIdService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
