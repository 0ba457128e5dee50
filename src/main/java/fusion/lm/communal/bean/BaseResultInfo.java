package fusion.lm.communal.bean;

import fusion.lm.communal.utils.various.GsonUtil;

/**
 * The raw reply envelope {"code":0,"msg":"","data":{"d":"<cipher>","ts":""}}. The other beans
 * extend it: their own fields come from the decrypted d, the envelope is copied in afterwards.
 */
public class BaseResultInfo implements IResponse {
    private int code;
    private String msg;
    private DataBean data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public DataBean getData() {
        return data;
    }

    @Override
    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + GsonUtil.GsonToString(this);
    }

    /**
     * d is the cipher text (plain JSON once decrypted), ts the key seed.
     */
    public static class DataBean {
        private String d;
        private String ts;

        public String getD() {
            return d;
        }

        public void setD(String d) {
            this.d = d;
        }

        public String getTs() {
            return ts;
        }
    }
}
