/*
 * Builds one event as a ContentValues map and queues a copy for a background write through
 * ContentStore, stamped with the write time. Each setter checks its value and logs an error
 * instead of storing a bad one. send refuses the event when level, trouble or version is missing,
 * and drops it quietly when enabled is false. All builders share one lazily started HandlerThread,
 * so writes run off the caller's thread in the order they are queued.
 */
package app.alvalio;

import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.data.ContentStore;

import vivo.util.VLog;

/**
 * 事件构造类
 */
public class FfpmEventBuilder {

    /**
     * Global switch, checked last in send; false drops events that passed every other check.
     */
    public static boolean enabled = true;
    /**
     * Created once, under the class lock, by the first accepted send. The inner null check stops
     * two racing senders from each starting a thread, and volatile lets the unlocked check see the
     * finished handler.
     */
    private static volatile Handler workerHandler;
    private static volatile HandlerThread workerThread;
    ContentValues values;
    int typeId;

    /**
     * Bad arguments are logged and left out rather than thrown: a level of 6 stores no level key,
     * so the later send logs and refuses the event.
     */
    public FfpmEventBuilder(int typeId, String version, int level, int trouble) {
        this.values = new ContentValues();
        this.typeId = typeId;
        if (TextUtils.isEmpty(version)) {
            VLog.e("FFPM", "Error. Your app version should not be empty !");
        } else {
            this.values.put("version", version);
        }

        if (level < 1 || level > 5) {
            VLog.e("FFPM", "Error. Your level param should between 1 to 5!");
        } else {
            this.values.put("level", level);
        }

        if (trouble >= 0 && trouble <= 1) {
            this.values.put("trouble", trouble);
        } else {
            VLog.e("FFPM", "Error. Your trouble param value should be 0 or 1!");
        }

    }

    public void send() {
        if (this.values.get("level") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setLevel method!");
        } else if (this.values.get("trouble") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setTrouble method!");
        } else if (TextUtils.isEmpty(this.values.getAsString("version"))) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setAppVersion method!");
        } else if (enabled) {
            if (workerHandler == null) {
                synchronized (FfpmEventBuilder.class) {
                    if (workerHandler == null) {
                        workerThread = new HandlerThread("FFPMThread");
                        workerThread.start();
                        Looper looper = workerThread.getLooper();
                        // getLooper gives null if the thread has already ended; the event is then
                        // dropped and workerHandler stays null, so the next send tries a new
                        // thread.
                        if (looper == null) {
                            VLog.e("FFPM", "ErrorState. Can not get Looper!");
                            return;
                        }
                        workerHandler = new EventHandler(looper);
                    }
                }
            }

            Message message = workerHandler.obtainMessage();
            message.arg1 = this.typeId;
            // A copy is queued so later setter calls on this builder cannot alter it.
            message.obj = new ContentValues(this.values);
            workerHandler.sendMessage(message);
        }
    }

    public FfpmEventBuilder setData(int index, String data) {
        // Accepts 0 through 20 inclusive: index 3 stores under key data3.
        if (index >= 0 && index <= 20) {
            this.values.put("data" + index, data);
        } else {
            VLog.e("FFPM", "Invalid index. Your index should between 1 to 20.");
        }

        return this;
    }

    /**
     * The reason must be the stored subtype plus an underscore and at least one more character.
     * With subtype 12_net, 12_net_timeout is kept, while 12_net_ or net_timeout is logged and
     * dropped.
     */
    public FfpmEventBuilder setReason(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            String subType = this.values.getAsString("subtype");
            if (TextUtils.isEmpty(subType)) {
                VLog.e("FFPM", "Error. You should call setSubType before calling setReason.");
            } else if (!reason.startsWith(subType + "_")) {
                VLog.e("FFPM", "Error. Your reason is not starts with " + subType + "_.");
            } else if (reason.length() == subType.length() + 1) {
                VLog.e("FFPM", "Error. The length of your reason is non-compliant.");
            } else {
                this.values.put("reason", reason);
            }
        } else {
            VLog.e("FFPM", "Error. Your reason param should not be empty !");
        }

        return this;
    }

    /**
     * Same rule against typeId: with typeId 12, 12_net is kept and 12_ or 5_net is logged. An
     * empty value is ignored without a log.
     */
    public FfpmEventBuilder setSubType(String subType) {
        if (!TextUtils.isEmpty(subType)) {
            if (!subType.startsWith(String.valueOf(this.typeId) + "_")) {
                VLog.e("FFPM", "Error. Your subtype is not starts with " + String.valueOf(this.typeId) + "_");
            } else if (subType.length() == String.valueOf(this.typeId).length() + 1) {
                VLog.e("FFPM", "Error. The length of your subtype is non-compliant.");
            } else {
                this.values.put("subtype", subType);
            }
        }

        return this;
    }

    private static class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Every Throwable is caught and printed so a failed write does not escape
            // handleMessage on the worker thread.
            try {
                ContentStore.getInstance().writeValues(message.arg1, System.currentTimeMillis(), (ContentValues) message.obj);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }
}
