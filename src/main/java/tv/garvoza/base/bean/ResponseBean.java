/*
 * Generic shape of an API reply: a result code, a message, a typed payload, error text and an
 * optional ext block. Callers check isSuccess, which is true only for result 1, before reading
 * data. Ext and Message nest the message counts.
 */
package tv.garvoza.base.bean;

/**
 * 接口返回的统一结构：{"result":1,"msg":"...","data":...}，result 为 1 表示成功
 */
public class ResponseBean<T> {
    /**
     * Any code other than 1 counts as failure, including the 0 the field holds when nothing sets
     * it.
     */
    private int result;
    private String msg;
    private T data;
    private String error;
    /**
     * Stays null unless the reply fills it in.
     */
    private Ext ext;

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Ext getExt() {
        return ext;
    }

    /**
     * 附加信息，目前只有消息数
     */
    public static class Ext {
        private Message message;

        public Message getMessage() {
            return message;
        }
    }

    /**
     * 未读消息数与礼物消息数
     */
    public static class Message {
        /**
         * Both counts stay 0 when the reply leaves them out.
         */
        private int total;
        private int gift_message;

        public int getTotal() {
            return total;
        }

        public int getGift_message() {
            return gift_message;
        }
    }
}
