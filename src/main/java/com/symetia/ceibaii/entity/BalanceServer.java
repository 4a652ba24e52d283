package com.symetia.ceibaii.entity;

import com.google.gson.annotations.SerializedName;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.common.HttpUrl;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.io.Serializable;

public class BalanceServer implements Serializable {

    /**
     * A section IP equal to this string tells baseUrl to use the login server address, and makes
     * isUseClientGate return false.
     */
    private static final String UNAVAILABLE_IP = "0.0.0.0"; //0.0.0.0 为无效 ip 地址

    @SerializedName("version")
    public String version = "";

    @SerializedName("addrdata")
    public AddrData addrData = new AddrData();

    @SerializedName("gt")
    public Gt gt = new Gt();

    @SerializedName("msg")
    public Msg msg = new Msg();

    @SerializedName("clientgate")
    public ClientGate clientGate = new ClientGate();

    @SerializedName("webclient")
    public WebClient webclient = new WebClient();

    @SerializedName("playback")
    public Playback playback = new Playback();

    @SerializedName("web")
    public Web web = new Web();

    @SerializedName("gtbalance")
    public GtBalance gtBalance = new GtBalance();

    /**
     * Shared by the sections whose keys match the plain field names. It is private, so other code
     * reaches these methods only through the public subclasses.
     */
    private static class BaseServer implements Serializable {
        public String ip = "";
        public String ips;
        public int port;
        public int ports;
        public int usesecure;

        public boolean isUseHttps() {
            return usesecure == Constant.USE_HTTPS;
        }

        /**
         * In secure mode this returns ips, which has no default value, instead of ip, which
         * defaults to "".
         */
        public String baseIp() {
            return isUseHttps() ? ips : ip;
        }

        public int basePort() {
            return isUseHttps() ? ports : port;
        }

        private String getUrlAddress() {
            return Constant.loginUserEntity.getServerIpAndDomain();
        }

        public String baseUrl() {
            String address = getUrlAddress();
            if (!UNAVAILABLE_IP.equals(baseIp())) {
                address = baseIp();
            }
            if (address.contains(":")) {
                address = "[" + address + "]";
            }
            return String.format(
                    "%s%s:%s", isUseHttps() ? HttpUrl.HTTPS : HttpUrl.HTTP, address, basePort());
        }
    }

    /**
     * Builds URLs the same way as BaseServer but compares usesecure inline instead of calling a
     * helper. The port annotation repeats the field name, so the JSON key stays "port".
     */
    private static class BaseGdprServer implements Serializable {
        public String ip = "";
        public String ips;
        @SerializedName("port")
        public int port;
        public int ports;
        public int usesecure;

        public String baseIp() {
            return (usesecure == Constant.USE_HTTPS) ? ips : ip;
        }

        public int basePort() {

            return (usesecure == Constant.USE_HTTPS) ? ports : port;
        }

        private String getUrlAddress() {
            return Constant.loginUserEntity.getServerIpAndDomain();
        }

        public String baseUrl() {

            String address = getUrlAddress();
            if (!UNAVAILABLE_IP.equals(baseIp())) {
                address = baseIp();
            }
            if (address.contains(":")) {
                address = "[" + address + "]";
            }
            return String.format("%s%s:%s", (Constant.USE_HTTPS == usesecure) ?
                            HttpUrl.HTTPS : HttpUrl.HTTP, address,
                    basePort());

        }
    }

    public static class AddrData extends BaseGdprServer {
    }

    public static class Gt extends BaseServer {
    }

    public static class Msg extends BaseServer {
    }

    public static class ClientGate extends BaseServer {
        /**
         * Checks only the plain ip field, whatever usesecure says. It is true only when ip is
         * non-empty and is not 0.0.0.0.
         */
        public boolean isUseClientGate() {
            return StringUtil.INSTANCE.isNotEmpty(ip) && !UNAVAILABLE_IP.equals(ip);
        }
    }

    public static class WebClient extends BaseGdprServer {
    }

    public static class Playback extends BaseServer {
    }

    public static class Web extends BaseGdprServer {
    }

    public static class GtBalance extends BaseServer {
        public int enable;
        public String privateversion = "";

        /**
         * Both conditions must hold: enable must be exactly 1 and privateversion non-empty. For
         * example, enable=1 with privateversion="" gives false.
         */
        public boolean isNewBalance() {
            return 1 == enable && StringUtil.INSTANCE.isNotEmpty(privateversion);
        }
    }
}
