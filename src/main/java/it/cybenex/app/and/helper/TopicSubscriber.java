/*
 * Subscribes and unsubscribes this installation to Firebase Cloud Messaging topics built from
 * fixed prefixes. There is one topic per location, per device, per user on this installation, and
 * one shared by all. The public methods only choose a topic name and pass it, with the caller's
 * listener, to subscribeTopic or unsubscribeTopic. Those two map the task outcome onto
 * SubscriptionListener. Device topics are only unsubscribed here.
 */
package it.cybenex.app.and.helper;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class TopicSubscriber {

    /**
     * For example, location id 42 gives Valtebex_l_Mobile_42. FCM only accepts letters, digits and
     * -_.~% in topic names, so ids with other characters make the call fail.
     */
    protected String getLocationTopic(String locationId) {
        return "Valtebex_l_Mobile_"+locationId;
    }

    /**
     * unsubscribeDevice passes a device uid here despite the parameter name; for example, abc
     * gives Valtebex_d_abc.
     */
    protected String getDeviceTopic(String locationId) {
        return "Valtebex_d_"+locationId;
    }

    protected String getUserTopic(Context context, String userId) {
        // Joins the persisted install UUID and the user id, so the same user on two phones gets
        // two topics. Because the UUID survives restarts, a later unsubscribeUser builds the same
        // name as the earlier subscribeUser.
        return "Valtebex_u_Mobile_"+DeviceIdentity.getDeviceUuid(context)+"_"+userId;
    }

    /**
     * Every installation builds the same name here.
     */
    protected String getAllTopic(Context context) {
        return "Valtebex_Mobile_all";
    }

    /**
     * A failure reaches the listener once, through onFailure; a cancellation through onComplete.
     */
    protected void subscribeTopic(String topic, final SubscriptionListener listener) {
        // A null listener is allowed; the subscription still runs and its outcome is dropped.
        FirebaseMessaging.getInstance()
                .subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (listener != null) {
                            if (task.isSuccessful()) {
                                listener.onSuccess();
                            } else if (task.isCanceled()) {
                                // A failure is reported by the failure listener below.
                                listener.onError();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });

    }

    /**
     * Reports errors once, as subscribeTopic does.
     */
    protected void unsubscribeTopic(String topic, final SubscriptionListener listener) {
        FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (listener != null) {
                            if (task.isSuccessful()) {
                                listener.onSuccess();
                            } else if (task.isCanceled()) {
                                // A failure is reported by the failure listener below.
                                listener.onError();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });
    }


// LOCATIONS -----------------------------------------------------------------------------------------------------------------------

    public void subscribeLocation(Context context, String locationId, SubscriptionListener listener) {
        subscribeTopic(getLocationTopic(locationId), listener);
    }

    public void unsubscribeLocation(Context context, String locationId, SubscriptionListener listener) {
        unsubscribeTopic(getLocationTopic(locationId), listener);
    }

// DEVICES -----------------------------------------------------------------------------------------------------------------------

    public void unsubscribeDevice(Context context, String deviceUid, SubscriptionListener listener) {
        unsubscribeTopic(getDeviceTopic(deviceUid), listener);
    }

// USER -----------------------------------------------------------------------------------------------------------------------

    public void subscribeUser(Context context, String userId, SubscriptionListener listener) {
        subscribeTopic(getUserTopic(context, userId), listener);
    }

    public void unsubscribeUser(Context context, String userId, SubscriptionListener listener) {
        unsubscribeTopic(getUserTopic(context, userId), listener);
    }

// ALL -----------------------------------------------------------------------------------------------------------------------

    public void subscribeAll(Context context, SubscriptionListener listener) {
        subscribeTopic(getAllTopic(context), listener);
    }

    public void unsubscribeAll(Context context, SubscriptionListener listener) {
        unsubscribeTopic(getAllTopic(context), listener);
    }


    /**
     * Task listeners added without an executor run on the main thread, so these callbacks do too.
     */
    public interface SubscriptionListener {
        void onSuccess();
        void onError();
    }
}
