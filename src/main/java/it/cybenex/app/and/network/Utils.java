package it.cybenex.app.and.network;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

public class Utils {
    protected static String getBearer(String token) {
        return "Bearer " + token;
    }

    /**
     * Passing false asks for the cached token and does not force a refresh. A failure reaches the
     * listener once, through the failure callback; a cancellation through the complete callback.
     */
    protected static void getToken(final OnTokenListener listener){
        FirebaseAuth.getInstance().getAccessToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    // Only reached when the task succeeded, so getResult() does not throw here.
                    String idToken = task.getResult().getToken();
                    listener.onSuccess(idToken);


                }else if (task.isCanceled()){
                    listener.onError();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onError();
            }
        });
    }

    /**
     * Callbacks arrive on whichever thread Firebase delivers task results.
     */
    public interface OnTokenListener {
        void onSuccess(String token);

        void onError();
    }
}
