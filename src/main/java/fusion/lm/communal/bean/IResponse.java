package fusion.lm.communal.bean;

/**
 * What every server reply offers: the envelope {code, msg, data:{d, ts}}.
 */
public interface IResponse {
    int getCode();

    void setCode(int code);

    String getMsg();

    void setMsg(String msg);

    BaseResultInfo.DataBean getData();

    void setData(BaseResultInfo.DataBean data);
}
