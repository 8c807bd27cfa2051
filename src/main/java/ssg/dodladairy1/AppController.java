package ssg.dodladairy1;

import android.app.Application;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

import ssg.dodladairy1.utils.Constants;

/**
 * The application: the one instance the app's helpers take as their Context, its Volley queue and
 * the folder its files are kept in.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The same folder SplashActivity and LoginPage set, set from the start so that files read
        // before their call (SplashActivity's rate chart) are looked for where they were written.
        File externalFilesDir = getExternalFilesDir(null);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && externalFilesDir != null) {
            setStoragePath(new File(externalFilesDir, "DodlaStore").getAbsolutePath());
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        }
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    /**
     * Points Constants.PATH, where SaveDataInExternalStorage keeps the app's files, at the folder.
     */
    public void setStoragePath(String storagePath) {
        Constants.PATH = new File(storagePath);
    }
}
