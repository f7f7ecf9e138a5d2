/*
 * Holds three child views of a native ad (a feedback button, an image view and a media view) and
 * gates access to them on DexBridge.isSDKEnabled for the ads package. When the check passes, each
 * setter and getter is timed by StartTimeStats startMeasure and stopMeasure around a hash-suffixed
 * inner method that does the plain field write or read. When it fails, setters store nothing,
 * getters return a fresh placeholder instead of the stored view, and onMeasure reports a zero
 * size. The three fields are the only state, and they are shared by the setters and getters.
 */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class NativeImageAdView extends af<ay> {

    /**
     * Stays null until setFeedbackView runs while enabled, so a() can return null in enabled mode.
     */
    private Button feedbackView;

    private ImageView imageView;

    private MediaView mediaView;

    /**
     * The extra StartTimeStats argument gives this constructor a signature distinct from the
     * public one. That lets the public constructor run logExecution as an argument expression,
     * since Java allows no statement before this(...).
     */
    private NativeImageAdView(Context context, StartTimeStats stats) {
        // startConstruction runs as the super argument, so logging and starting the measurement
        // happen before the superclass constructor. It hands back the same context unchanged.
        super(startConstruction(context,
                "YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;)V",
                "com.yandex.mobile.ads|Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;)V"));
    }

    private NativeImageAdView(Context context, AttributeSet attributeSet, StartTimeStats stats) {
        super(startConstruction(context,
                "YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V",
                "com.yandex.mobile.ads|Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"),
                attributeSet);
    }

    private NativeImageAdView(Context context, AttributeSet attributeSet, int i, StartTimeStats stats) {
        super(startConstruction(context,
                "YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V",
                "com.yandex.mobile.ads|Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"),
                attributeSet, i);
    }

    public NativeImageAdView(Context context) {
        // Order on construction: logExecution logs, then startConstruction logs the same message
        // again and starts the measurement, then the superclass constructor runs, and only then
        // does the next line stop the measurement.
        this(context, logExecution("YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;)V"));
        // stopMeasure comes after delegation, so the timed span covers the whole superclass
        // construction.
        StartTimeStats.getInstance().stopMeasure("Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;)V");
    }

    public NativeImageAdView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, logExecution("YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public NativeImageAdView(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, logExecution("YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    // Logs the call and hands out the measurement instance before delegating to another constructor.
    private static StartTimeStats logExecution(String logMessage) {
        Logger.d(logMessage);
        return StartTimeStats.getInstance();
    }

    // Logs the call and starts measuring (if the SDK is enabled) before the superclass constructor runs.
    private static Context startConstruction(Context context, String logMessage, String measureKey) {
        Logger.d(logMessage);
        // The measure key joins the package and the signature with '|', while the public
        // constructors stop the measurement with the signature alone.
        DexBridge.startMeasureIfSDKEnabled(measureKey);
        return context;
    }

    /**
     * The inner setters do the plain field write with no check and no timing. The gated public
     * setters route through them.
     */
    public void safedk_NativeImageAdView_setFeedbackView_c1d64fcfab1fd84b7af76c57b577e66b(Button button) {
        this.feedbackView = button;
    }

    public void safedk_NativeImageAdView_setImageView_b4405d14171df371b5be329807e116b5(ImageView imageView) {
        this.imageView = imageView;
    }

    public void safedk_NativeImageAdView_setMediaView_7f62b9861c8b8566324d43d6a81a7d76(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    /**
     * The inner getters read the field as is, so they return null if nothing was set.
     */
    Button safedk_NativeImageAdView_a_f6b6d7a85fcff94f55f854a28ad2560a() {
        return this.feedbackView;
    }

    ImageView safedk_NativeImageAdView_b_2d0d5a02c269b409a4b5b7404a82b573() {
        return this.imageView;
    }

    MediaView safedk_NativeImageAdView_c_ec33a7181bfae35376c00c3e33f369c7() {
        return this.mediaView;
    }

    /**
     * Gets the feedback button. Enabled, it returns whatever setFeedbackView stored, null
     * included. Disabled, it builds a new Button on the application context on every call, so
     * callers get a fresh view rather than the stored one.
     */
    final Button a() {
        Logger.d("YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->a()Landroid/widget/Button;");
        if (!DexBridge.isSDKEnabled("com.yandex.mobile.ads")) {
            Context appContext = SafeDK.getInstance().getApplicationContext();
            return new Button(appContext);
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        // startMeasure takes the package and the signature separately, and stopMeasure below gets
        // the same signature string.
        instance.startMeasure("com.yandex.mobile.ads", "Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->a()Landroid/widget/Button;");
        Button button = safedk_NativeImageAdView_a_f6b6d7a85fcff94f55f854a28ad2560a();
        instance.stopMeasure("Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->a()Landroid/widget/Button;");
        return button;
    }

    /**
     * Follows the same pattern as a() for the image view. Disabled, it builds a new ImageView on
     * every call instead of reading the field.
     */
    final ImageView b() {
        Logger.d("YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->b()Landroid/widget/ImageView;");
        if (!DexBridge.isSDKEnabled("com.yandex.mobile.ads")) {
            Context appContext = SafeDK.getInstance().getApplicationContext();
            return new ImageView(appContext);
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yandex.mobile.ads", "Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->b()Landroid/widget/ImageView;");
        ImageView view = safedk_NativeImageAdView_b_2d0d5a02c269b409a4b5b7404a82b573();
        instance.stopMeasure("Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->b()Landroid/widget/ImageView;");
        return view;
    }

    /**
     * Enabled, it returns the stored MediaView. Disabled, it asks DexBridge.generateEmptyObject
     * for an instance named by the MediaView type descriptor and casts the result, rather than
     * calling a constructor.
     */
    final MediaView c() {
        Logger.d("YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->c()Lcom/yandex/mobile/ads/nativeads/MediaView;");
        if (!DexBridge.isSDKEnabled("com.yandex.mobile.ads")) {
            return (MediaView) DexBridge.generateEmptyObject("Lcom/yandex/mobile/ads/nativeads/MediaView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yandex.mobile.ads", "Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->c()Lcom/yandex/mobile/ads/nativeads/MediaView;");
        MediaView view = safedk_NativeImageAdView_c_ec33a7181bfae35376c00c3e33f369c7();
        instance.stopMeasure("Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->c()Lcom/yandex/mobile/ads/nativeads/MediaView;");
        return view;
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.yandex.mobile.ads")) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Disabled, this returns before storing, so a later a() still yields a placeholder. Enabled,
     * the write is timed, and passing null clears the stored button.
     */
    public void setFeedbackView(Button button) {
        Logger.d("YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->setFeedbackView(Landroid/widget/Button;)V");
        if (!DexBridge.isSDKEnabled("com.yandex.mobile.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yandex.mobile.ads", "Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->setFeedbackView(Landroid/widget/Button;)V");
        safedk_NativeImageAdView_setFeedbackView_c1d64fcfab1fd84b7af76c57b577e66b(button);
        instance.stopMeasure("Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->setFeedbackView(Landroid/widget/Button;)V");
    }

    /**
     * Same gating as setFeedbackView. A call made while disabled is dropped and is not replayed
     * once the check starts passing.
     */
    public void setImageView(ImageView imageView) {
        Logger.d("YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->setImageView(Landroid/widget/ImageView;)V");
        if (!DexBridge.isSDKEnabled("com.yandex.mobile.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yandex.mobile.ads", "Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->setImageView(Landroid/widget/ImageView;)V");
        safedk_NativeImageAdView_setImageView_b4405d14171df371b5be329807e116b5(imageView);
        instance.stopMeasure("Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->setImageView(Landroid/widget/ImageView;)V");
    }

    /**
     * Stores the media view only when enabled. c() reads it back through the same check, so a view
     * set while enabled is hidden behind the empty object if the check later fails.
     */
    public void setMediaView(MediaView mediaView) {
        Logger.d("YandexMobileAds|SafeDK: Execution> Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->setMediaView(Lcom/yandex/mobile/ads/nativeads/MediaView;)V");
        if (!DexBridge.isSDKEnabled("com.yandex.mobile.ads")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.yandex.mobile.ads", "Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->setMediaView(Lcom/yandex/mobile/ads/nativeads/MediaView;)V");
        safedk_NativeImageAdView_setMediaView_7f62b9861c8b8566324d43d6a81a7d76(mediaView);
        instance.stopMeasure("Lcom/yandex/mobile/ads/nativeads/NativeImageAdView;->setMediaView(Lcom/yandex/mobile/ads/nativeads/MediaView;)V");
    }
}
