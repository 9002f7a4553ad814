// Stand-in for Firebase's app: Firebase's services can't be reached here, so it only logs.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    /**
     * A new app on each call; Firebase reuses its default app.
     */
    public static FirebaseApp initializeApp(Context context) {
        Log.i("FirebaseApp", "initializeApp " + context.getPackageName());
        return new FirebaseApp();
    }
}
