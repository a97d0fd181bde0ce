/*
 * Hosts the game as a single Android activity and keeps it in a static field so that static
 * helpers can reach its services, preferences, surface and message queue. onCreate measures the
 * screen, derives scale factors and font sizes into ScreenConfig, and prepares the billing SDK. It
 * then attaches either the GL or the software game view, reusing a static one if it already
 * exists. Pause, resume and key input go to whichever view viewState and ScreenConfig.useGL
 * select. Purchase results come back through onBillingFinish, which grants items according to
 * purchaseIndex.
 */
package com.ly.a12;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvetor.framework.Draw;
import com.obvetor.framework.ICG;
import com.ly.a12.constants.GameConstants;
import com.ly.a12.display.GameGLView;
import com.ly.a12.display.GameHost;
import com.ly.a12.display.GameSurfaceView;
import com.ly.a12.display.MainGameScreen;
import com.ly.a12.display.ModeSelectScreen;
import com.ly.a12.game.SaveManager;
import com.ly.a12.util.PaymentSender;
import com.ly.a12.util.ScreenConfig;
import com.ly.a12.util.SurfaceManager;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MainActivity extends ICG implements
        SensorEventListener,
        DialogInterface.OnClickListener,
        OnPurchaseListener
{
    /**
     * The live activity; every static accessor dereferences it, so calling them before the first
     * onCreate throws a NullPointerException.
     */
    private static MainActivity instance2 = null;
    private static Context      appContext;

    public static Context getAppContext()
    {
        return appContext;
    }

    public static GameHost getCurrentView()
    {
        // Returns null until onCreate has created the view for the chosen mode.
        return ScreenConfig.useGL ? glView : softView;
    }

    static GameSurfaceView softView = null;
    static GameGLView      glView   = null;

    public static MainActivity getInstance2()
    {
        return instance2;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // An activity recreated while the game runs sets up again and takes over the game's view.
        if (instance2 == null || instance2.isDestroyed())
        {
            instance2 = this;

            // Any nonzero reported OpenGL ES version selects the GL view; a value of 0 falls back
            // to the software surface view.
            ScreenConfig.useGL = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion > 0;

            appContext = instance2.getApplicationContext();

            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            ScreenConfig.screenWidth = dm.widthPixels;
            ScreenConfig.screenHeight = dm.heightPixels;

            int reqScreenW = 0;

            int requestedOrientation = getRequestedOrientation();
            switch (requestedOrientation)
            {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    reqScreenW = ScreenConfig.screenWidth;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    reqScreenW = ScreenConfig.screenHeight;
                    break;
            }

            // scale relative to the 800x480 design resolution
            ScreenConfig.scaleX = ScreenConfig.screenWidth / 800.0F;
            // For example, a 1280x720 screen gives scaleX 1.6 and scaleY 1.5.
            ScreenConfig.scaleY = ScreenConfig.screenHeight / 480.0F;

            int minResW = 800, minResH = 480;

            // Puts the height before the width, giving "res480800", while screenResName puts the
            // width first, for example "res1280720".
            ScreenConfig.baseResName = "res" + minResH + minResW;

            ScreenConfig.screenResName = "res" + ScreenConfig.screenWidth + ScreenConfig.screenHeight;

            requestedOrientation = getRequestedOrientation();
            // Only the requested orientation matters here: portrait gives 480, and landscape or
            // any other value gives 800.
            switch (requestedOrientation)
            {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    reqScreenW = minResW;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    reqScreenW = 480;
                    break;
                default:
                    reqScreenW = minResW;
                    break;
            }

            // A width of 800 selects base 24 and step 8, so small is 16 and large is 32. A
            // portrait width of 480 gives 18 and 6, so small is 12 and large is 24.
            if (reqScreenW > 780)
            {
                ScreenConfig.baseSize = 24;
                ScreenConfig.sizeStep = 8;
                Draw.unset = -3;
            }
            else
            {
                ScreenConfig.baseSize = 18;
                ScreenConfig.sizeStep = 6;
                Draw.unset = -2;
            }

            ScreenConfig.smallSize = ScreenConfig.baseSize - ScreenConfig.sizeStep;
            ScreenConfig.largeSize = ScreenConfig.baseSize + ScreenConfig.sizeStep;

            setContentView(R.layout.main);

            // Built now but not attached; ActivityHandler message 0 later swaps it into the
            // layout.
            surfaceView = new SurfaceView(instance2);
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(SurfaceManager.getCallback());
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            rootLayout = (RelativeLayout) findViewById(R.id.screen_main);

            // Failures in setAppInfo or init are printed and ignored, so the game still starts
            // without billing.
            purchaseHelper = Purchase.getInstance();
            try
            {
                purchaseHelper.setAppInfo(GameConstants.appId, GameConstants.secretKey);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                purchaseHelper.init(this, instance2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The views are static and outlive a destroyed activity, so an existing one is first
            // detached from its old parent, because Android rejects adding a view that already has
            // a parent.
            View gameView = ScreenConfig.useGL ? glView : softView;
            if (gameView != null)
            {
                ((ViewGroup) gameView.getParent()).removeView(gameView);
            }
            else if (ScreenConfig.useGL)
            {
                glView = new GameGLView(this);
            }
            else
            {
                softView = new GameSurfaceView(this);
            }
            rootLayout.addView(ScreenConfig.useGL ? glView : softView);
            // Marks the game view as shown, so pause and resume go to it.
            viewState = 1;
        }
    }

    RelativeLayout              rootLayout = null;
    SurfaceView                 surfaceView        = null;
    private SensorManager       sensorManager      = null;
    private Sensor              accelerometer      = null;
    /**
     * Static; the last whole-unit accelerometer readings.
     */
    private static int          accelX;
    private static int          accelY;
    private static int          accelZ;
    private Vibrator            vibrator           = null;
    /**
     * Static mirror of the pause state, set only when the game view is paused or resumed.
     */
    public static boolean       paused             = false;
    /**
     * Built during construction, so it is bound to the thread that created the activity;
     * postMessage sends through it.
     */
    private Handler             messageHandler     = new ActivityHandler(this);
    Purchase                    purchaseHelper;
    /**
     * The product being bought; ActivityHandler uses it to order and onBillingFinish uses it to
     * grant.
     */
    public static int           purchaseIndex;

    public static SharedPreferences getSharedPrefs(String name)
    {
        return instance2.getSharedPreferences(name, MODE_PRIVATE);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void onAfterApply()
    {
    }

    public void onAfterDownload()
    {
    }

    public void onBeforeApply()
    {
    }

    public void onBeforeDownload()
    {
    }

    public void onBillingFinish(int code, HashMap map)
    {
        // Codes 102 and 104 count as success. Any other code shows the failure toast. A success
        // without a map or with a blank Paycode returns silently and grants nothing.
        if (code == 102 || code == 104)
        {
            if (map != null)
            {
                String pid = (String) map.get("Paycode");
                PaymentSender paySendManager = new PaymentSender(instance2);
                if (pid != null && pid.trim().length() != 0)
                {
                    switch (purchaseIndex)
                    {
                        case 0:
                            paySendManager.send(GameConstants.stageTags[0]);
                            break;
                        case 1:
                            paySendManager.send(GameConstants.stageTags[1]);
                            break;
                        case 2:
                            // Adds 140 and stores the total divided by 7 in the save grid; from 0,
                            // lightningLeft becomes 140 and the slot becomes 20.
                            MainGameScreen.lightningLeft += 140;
                            ModeSelectScreen.levelProgress.grid[1001][17] = MainGameScreen.lightningLeft / 7;
                            SaveManager.save("LEVEL");
                            SaveManager.markSaved();
                            break;
                        case 3:
                            // Adds 70 and stores the total divided by 7; from 0, bombLeft becomes
                            // 70 and the slot becomes 10.
                            MainGameScreen.bombLeft += 70;
                            ModeSelectScreen.levelProgress.grid[1001][18] = MainGameScreen.bombLeft / 7;
                            SaveManager.save("LEVEL");
                            SaveManager.markSaved();
                            break;
                        default:
                            break;
                    }
                    // The success toast is shown for every index, including the ones that grant
                    // nothing.
                    Toast.makeText(instance2, "恭喜您购买成功！！", 0).show();
                }
                return;
            }
            return;
        }
        Toast.makeText(instance2, "很遗憾购买失败！！", 0).show();
    }

    public void onClick(DialogInterface dialogInterface, int clickType)
    {
        switch (clickType)
        {
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; only the positive
            // button quits the game view.
            case -1:
                getCurrentView().quit();
                // falls through: both buttons dismiss the dialog
            case -2:
                dialogInterface.cancel();
                break;
            default:
                break;
        }
    }

    public void onInitFinish(int code)
    {
        System.out.println("初始化成功");
    }

    /**
     * Every key is forwarded to the current game view and reported as handled, so the activity's
     * default key handling never runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        (ScreenConfig.useGL ? glView : softView).onKeyDown(keyCode, event);
        return true;
    }

    public boolean onKeyMultiple(
            int keyCode,
            int repeatCount,
            KeyEvent event)
    {
        (ScreenConfig.useGL ? glView : softView).onKeyMultiple(keyCode, repeatCount, event);
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        (ScreenConfig.useGL ? glView : softView).onKeyUp(keyCode, event);
        return true;
    }

    /**
     * 0 means the raw surface view is shown and 1 means the game view is shown; it decides what
     * onPause and onResume act on.
     */
    int viewState;

    protected void onPause()
    {
        // In state 0 only SurfaceManager is paused, and the accelerometer listener stays
        // registered.
        switch (viewState)
        {
            case 0:
                SurfaceManager.setPaused(true);
                break;
            case 1:
                paused = true;
                getCurrentView().setPaused(true);
                sensorManager.unregisterListener(this);
                break;
        }
        super.onPause();
        com.umeng.a.a.a(this);
    }

    public void onQueryFinish(int code, HashMap map)
    {
    }

    protected void onResume()
    {
        switch (viewState)
        {
            case 0:
                SurfaceManager.setPaused(false);
                break;
            case 1:
                paused = false;
                getCurrentView().setPaused(false);
                // Registers again the listener that onPause removed in state 1.
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                break;
        }
        super.onResume();
        com.umeng.a.a.b(this);
    }

    public void onSensorChanged(SensorEvent event)
    {
        // Casting to int drops fractions, so changes smaller than one whole unit leave the stored
        // values unchanged.
        int x = (int) event.values[SensorManager.DATA_X];
        int y = (int) event.values[SensorManager.DATA_Y];
        int z = (int) event.values[SensorManager.DATA_Z];
        if (x != accelX || y != accelY || z != accelZ)
        {
            accelX = x;
            accelY = y;
            accelZ = z;
        }
    }

    public static void postMessage(Message message)
    {
        // Can be called from any thread; the message is handled on the handler's own thread.
        instance2.messageHandler.sendMessage(message);
    }

    public static Vibrator getVibrator()
    {
        return instance2.vibrator;
    }

    public static SurfaceView getSurfaceView()
    {
        return instance2.surfaceView;
    }

    public static void exitApp()
    {
        instance2.finish();
        Process.killProcess(Process.myPid());
        System.gc();
    }
}
