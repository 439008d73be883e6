package com.evrato.idphoto.bean;

/**
 * Answer of app/getExact?ckey=...: data carries the config value of that key as a string
 * (for common_config a JSON text read as {@link CommonConfigBean}; for app_audit_info the text
 * AuditInfoCache keeps).
 */
public class ConfigBean extends JsonBean<ConfigBean.Data> {

    public static class Data {
        private String ckey;
        private String val;

        public String getCkey() {
            return ckey;
        }

        public void setCkey(String ckey) {
            this.ckey = ckey;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }
    }
}
