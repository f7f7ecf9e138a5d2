/*
 * Process-wide publish/subscribe hub for per-platform ad lifecycle events. Receivers register with
 * subscribe; notifyStatus sends codes 10–12 (load start, success, failure) to receiveLoadStatus
 * and 13–16 (display success, display failure, click, dismiss) to receiveShowStatus, building a
 * fresh StatusBean for each receiver. Any other code, including UNDEFINED, reaches no receiver.
 * The three-argument overload uses the constant's name as the message.
 */
package com.valretix.bannertemp;

import java.util.HashSet;
import java.util.Set;

public class PlatformStatusListener {

    public static PlatformStatusListener get() { return SingleTon.INSTANCE; }

    /**
     * A HashSet, so a receiver subscribed twice is notified once and delivery order is
     * unspecified.
     */
    private Set<IReceiver> mObservers = new HashSet<>();

    private static class SingleTon {
        private static PlatformStatusListener INSTANCE = new PlatformStatusListener();
    }


    public void subscribe(IReceiver observer) {
        // Null receivers are dropped here, so the notify loops never meet a null entry.
        if (observer == null) {
            return;
        }
        mObservers.add(observer);
    }

    public void unSubscribe(IReceiver observer) {
        mObservers.remove(observer);
    }


    public void notifyStatus(String ourBlockId, String platformId, int lifeCode, String message) {
        switch(lifeCode) {
            case LOAD_START:
            case LOAD_SUCCESSFUL:
            case LOAD_FAILED:
                notifyLoad(ourBlockId, platformId, lifeCode, message);
                break;
            case DISPLAY_FAILED:
            case DISPLAY_SUCCESSFUL:
            case DISMISS:
            case CLICK:
                notifyShow(ourBlockId, platformId, lifeCode, message);
                break;

            default:
                break;
        }
    }

    /**
     * Example: lifeCode 11 gives the message "LOAD_SUCCESSFUL"; an unknown code keeps the empty
     * string and is then dropped by the four-argument overload.
     */
    public void notifyStatus(String ourBlockId, String platformId, int lifeCode) {
        String statusName = "";
        switch(lifeCode) {
            case LOAD_START:
                statusName = "LOAD_START";
                break;
            case LOAD_SUCCESSFUL:
                statusName = "LOAD_SUCCESSFUL";
                break;
            case LOAD_FAILED:
                statusName = "LOAD_FAILED";
                break;
            case DISPLAY_FAILED:
                statusName = "DISPLAY_FAILED";
                break;
            case DISPLAY_SUCCESSFUL:
                statusName = "DISPLAY_SUCCESSFUL";
                break;
            case DISMISS:
                statusName = "DISMISS";
                break;
            case CLICK:
                statusName = "CLICK";
                break;
            default:
                break;
        }
        notifyStatus(ourBlockId, platformId, lifeCode, statusName);
    }


    private void notifyLoad(String ourBlockId, String platformId, int lifeCode, String message) {

        // Load receivers never see a null message; notifyShow passes its message through
        // unchanged.
        if(message == null) {
            message = "";
        }

        for(IReceiver observer : mObservers) {
            // Each receiver gets its own StatusBean instance.
            observer.receiveLoadStatus(new StatusBean(ourBlockId, platformId, lifeCode, message));
        }
    }

    private void notifyShow(String ourBlockId, String platformId, int lifeCode, String message) {
        for(IReceiver observer : mObservers) {
            observer.receiveShowStatus(new StatusBean(ourBlockId, platformId, lifeCode, message));
        }
    }

    /**
     * Codes 10–12 are load events and 13–16 show events; notifyStatus routes by these exact
     * values, so a new code needs its own case there.
     */
    public final static int UNDEFINED = 0;
    public final static int LOAD_START = 10;
    public final static int LOAD_SUCCESSFUL = 11;
    public final static int LOAD_FAILED = 12;
    public final static int DISPLAY_SUCCESSFUL = 13;
    public final static int DISPLAY_FAILED = 14;
    public final static int CLICK = 15;
    public final static int DISMISS = 16;


    // 接收器
    public interface IReceiver {

        void receiveLoadStatus(StatusBean bean);
        void receiveShowStatus(StatusBean bean);
    }


    // 状态对象
    public class StatusBean {
        private String ourBlockId;
        private String platformId;
        private int lifeCode;
        private String msg;

        // 定义为-2，表示未赋值
        private int errorCode = -2;

        /**
         * The package-private constructor means only this package creates beans; as a non-static
         * inner class each bean is bound to the listener instance.
         */
        StatusBean(String ourBlockId, String platformId, int lifeCode, String msg){
            this.ourBlockId = ourBlockId;
            this.platformId = platformId;
            this.lifeCode = lifeCode;
            this.msg = msg;
        }

        public String getOurBlockId() {
            return this.ourBlockId;
        }

        public String getPlatformId() {
            return this.platformId;
        }

        public int getLifeCode() {
            return this.lifeCode;
        }

        public String getMsg() {
            return this.msg;
        }
    }

}
