package com.evrato.idphoto.bean;

/**
 * The wrapper of every answer of the app's server: {"ret": "0", "msg": "...", "data": ...}.
 * ret "0" is success; any other ret is a refusal whose reason is in msg.
 * A Java class, so that callers can use both property and getter forms (ret / getRet()).
 */
public class JsonBean<T> {
    private String ret;
    private String msg;
    private T data;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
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

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return "0".equals(ret);
    }
}
