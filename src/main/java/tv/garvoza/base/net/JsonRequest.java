/*
 * Turns a response body into a ResponseBean<T> and reacts to its result before the subclass is
 * called back. handleResponse first lets parseBody fill response, then falls back to Gson. It
 * reports any result other than 1, logs the member out on 4003, and otherwise posts EventBus
 * events from the ext message. AsyncRequest then calls notifyResult on the handler's thread, which
 * passes success, message and data to onResult. The url joins the server address, the API prefix
 * and getApiPath with no separator.
 */
package tv.garvoza.base.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.yixia.base.bean.event.SystemEventBean;
import com.yixia.base.json.GsonFactory;
import com.yixia.base.prefs.UserPrefs;
import com.valvivio.framework.ServerConfig;
import com.valvivio.framework.network.NetworkReporter;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import tv.garvoza.base.bean.MemberBean;
import tv.garvoza.base.bean.ResponseBean;
import tv.garvoza.base.bean.event.EventBusBean;

public abstract class JsonRequest<T> extends AsyncRequest {
    protected static final Gson gson;
    /**
     * Last message total seen by any request, shared across all instances and updated only when
     * ext carries a message.
     */
    public static int total = 0;
    protected ResponseBean<T> response;

    static {
        gson = GsonFactory.getGson();
    }

    public JsonRequest() {
        super();
    }

    @Override
    public String getUrl() {
        return String.format("%s%s%s", new Object[]{ServerConfig.address, ServerConfig.apiPrefix, this.getApiPath()});
    }

    public abstract void onResult(boolean success, String msg, T data);

    public abstract String getApiPath();

    /**
     * The requests override this; nothing here reads it. BaseRequest decides _readmessage itself.
     */
    public String needsReadMessage() {
        return null;
    }

    @Override
    public void handleResponse(String body) {
        try {
            // A subclass may set response itself in parseBody; Gson parsing only runs if response
            // is still null afterwards.
            this.parseBody(body);
            if(this.response == null) {
                this.response = gson.fromJson(body, new TypeToken<ResponseBean<T>>() {
                }.getType());
            }
            if(this.response == null) {
                throw new JsonParseException("empty body");
            }
        }
        catch(Throwable e) {
            // Any parse failure, an empty body included, becomes result 0 with a fixed user
            // message, and the stack trace is stored as the error.
            this.response = new ResponseBean<T>();
            this.response.setResult(0);
            this.response.setMsg("访问人数过多，请稍后再试！");
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            e.printStackTrace();
            try {
                this.response.setError(writer.toString());
                writer.close();
            }
            catch(IOException closeError) {
                closeError.printStackTrace();
            }
        }

        // Every result other than 1 is reported, including the 4111 and 4110 replies built in
        // BaseRequest, together with the request JSON and the raw body.
        if(this.response != null && this.response.getResult() != 1) {
            NetworkReporter.getInstance().reportError(this.getUrl(), this.requestJson, body, this.response.getError());
        }

        // On 4003 the stored prefs are cleared and the member is logged out at once. The two
        // events are posted from a new thread after about one second.
        if(this.response.getResult() == 4003) {
            UserPrefs.getInstance().clear();
            MemberBean.logout();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    }
                    catch(InterruptedException e) {
                        e.printStackTrace();
                    }

                    EventBus.getDefault().post(new SystemEventBean(SystemEventBean.Action.LOGOUT));
                    EventBus.getDefault().post(new EventBusBean(4003, JsonRequest.this.response.getMsg()));
                }
            }).start();
        }
        else {
            if(this.response.getExt() == null) {
                return;
            }

            ResponseBean.Message message = this.response.getExt().getMessage();
            if(message == null) {
                return;
            }

            if(message.getGift_message() > 0) {
                EventBus.getDefault().post(new EventBusBean(256, this.response.getMsg()));
            }

            // total is stored even when it is zero, but the message is only posted when it is
            // positive.
            JsonRequest.total = message.getTotal();
            if(message.getTotal() > 0) {
                EventBus.getDefault().post(message);
            }
        }
    }

    public abstract void parseBody(String body);

    @Override
    protected void notifyResult() {
        try {
            // Exceptions thrown by onResult are caught and printed so they do not escape the
            // handler callback.
            this.onResult(this.response.isSuccess(), this.response.getMsg(), this.response.getData());
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
