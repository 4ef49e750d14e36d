/*
 * Sends GET requests to the gateway and returns the body either as text or as a map.
 * requestGateway builds its own query from the XMPP username, the XMPP_SERVICE_NAME preference and
 * optionally the ticket. queryMap, queryMapByType and requestWithTable build a nid/table/type
 * query and go through getWithJson, and queryMapByType also flattens the JSON reply into a String
 * map. Every request carries a User-Agent with the app and Android versions and asks the server to
 * close the connection. Failures surface as HttpException with the HTTP status, or with
 * localNidErrorCode when no NID is known.
 */
package com.sn.shome.lib.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP链接客户端
 *
 */
public class HttpClient  {

    private final static String TAG = HttpClient.class.getCanonicalName();

    public static String responseErrorText = "Response_error";

    public static String notJsonText = "isn't_json";

    private Context context;

    private SharedPreferences prefs;

    /**
     * Code carried by HttpException when no local NID is available; ConfigManager handles it in
     * its default branch.
     */
    public static int localNidErrorCode = 900;

    public static int genericErrorCode = 901;
    
    


    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public HttpClient(Context context) {
        this.context = context;
        // The preferences are loaded once here and read by getNidAddress and requestGateway for
        // XMPP_SERVICE_NAME.
        this.prefs = PrefsUtils.getPreferences("nexuc_preferences");
    }




    /**
     * 获取应用程序版本
     *
     * @return 版本名
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException if the package lookup fails. Every request method builds
        // the User-Agent with this value, so the exception propagates out of all of them.
        return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
    }

    /**
     * 安静关闭连接，不抛出异常
     *
     * @param urlConnection HTTP连接
     * @param reader        输入流阅读器
     */
    private void closeQuietly(HttpURLConnection urlConnection, BufferedReader reader) {
        try {
            // The reader is closed before the connection is disconnected. An IOException from
            // close skips the disconnect and is only printed.
            if (reader != null) {
                reader.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取安卓系统版本
     *
     * @return 返回版本值
     */
    private String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取Nid提供给网关的格式
     *
     * @return nid
     */
    private String getNidAddress() {

        // The address has the form username@service name. For example, user "abc" with
        // XMPP_SERVICE_NAME "gw" gives "abc@gw", and an empty service name leaves a trailing "@".
        String nid = XmppManager.getInstance(context).getUsername();
        if (nid == null || "".equals(nid)) {
            return null;
        }
        String address = nid + "@" + this.prefs.getString("XMPP_SERVICE_NAME", "");
        return address;

    }

    /**
     * 发送GET/SET请求给Gateway
     *
     * @param gatewayURL  gateway的URL
     * @param tablename   所要执行操作的表名
     * @param valueFields 所要发给网关的参数键值对
     * @param type        请求类型
     * @param auth        是否需要票据数据
     * @return 返回请求Response
     */
    public String requestGateway(String gatewayURL, String tablename, Map valueFields, HttpMethod type, boolean auth)
            throws PackageManager.NameNotFoundException, HttpException, IOException {

        String name = null;
        String uri = null;
        // A null gatewayURL skips all work, and the method returns null.
        if (gatewayURL != null) {
            String ticket = XmppManager.getInstance(context).getTicket();
            name = XmppManager.getInstance(context).getUsername();
            // The username is required even when auth is false, although it only appears in the
            // query when auth is true.
            if (name == null || "".equals(name)) {
                throw new HttpException("Nid is null");
            }

            uri = name + "@" + this.prefs.getString("XMPP_SERVICE_NAME", "");
            StringBuilder data = new StringBuilder();
            //判断是否需要加入校验信息
            if (auth) {

                // With auth the query is ?nid=...&table=...&type=get|set&ticket=..., followed by
                // each field as &key=value in the map's key order. Values are cast to String and
                // appended without URL encoding.
                data.append("?nid=" + uri);
                data.append("&table=" + tablename);
                if (type == HttpMethod.Get) {
                    data.append("&type=get");
                } else {
                    data.append("&type=set");
                }

                // The ticket is checked after nid, table and type are appended. A missing ticket
                // still throws before any connection is made, after asking XmppManager to sync.
                if (ticket == null) {
                    XmppManager.getInstance(context).syncData();
                    throw new HttpException("Ticket is null");
                }
                data.append("&ticket=");
                data.append(ticket);

                if (valueFields != null) {
                    for (String key : (Set<String>) valueFields.keySet()) {
                        data.append("&");
                        data.append(key);
                        data.append("=");
                        data.append((String) valueFields.get(key));
                    }
                }

            }

            gatewayURL = gatewayURL + data.toString();
            // 日志中隐藏票据
            LogUtils.debug(TAG, "GW location: " + (auth ? gatewayURL.replace("ticket=" + ticket, "ticket=***") : gatewayURL));
            URL url = new URL(gatewayURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            // Both timeouts are 10 seconds, half of the 20 used by getWithJson.
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setRequestProperty("User-Agent", "GatewayClient/" + this.getVersionName() + " (Android " + this.getOsVersion() + ")");
            urlConnection.setRequestProperty("Connection", "Close");
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            // The input stream is opened before the status check. HttpURLConnection throws an
            // IOException there for status 400 and above, so the HttpException below covers other
            // non-200 codes such as 204.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            LogUtils.debug(TAG, "Http ResponseCode : " + urlConnection.getResponseCode());
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.debug(TAG, "HTTP ERROR:" + urlConnection.getResponseCode());
                urlConnection.disconnect();
                throw new HttpException("Http Error", urlConnection.getResponseCode());
            }
            String type2 = urlConnection.getHeaderField("Content-Type");
            LogUtils.debug(TAG, "Http Content-Type :" + type2);
            String line = null;
            StringBuilder response = new StringBuilder();
            // Lines are joined without separators, so a multi-line reply becomes a single line.
            while ((line = reader.readLine()) != null) {
                response.append(line);
                LogUtils.debug(TAG, line);
            }
            this.closeQuietly(urlConnection, reader);
            return response.toString();
        }
        return null;
    }

    /**
     * 发送GET请求并返回响应内容
     *
     * @param url      gateway的URL
     * @param jsonpage 请求参数
     * @return gateway返回数据
     */
    public StringBuilder getWithJson(String url, String jsonpage) throws PackageManager.NameNotFoundException, HttpException, IOException {

        // jsonpage is appended as it is after a single "?", so it must already be a query string
        // of key=value pairs.
        String fullURL = url + ("?" + jsonpage);
        LogUtils.debug(TAG, "Http getWithJosn request url: " + fullURL);

        URL realUrl = new URL(fullURL);
        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("GET");
        conn.setReadTimeout(20 * 1000);
        conn.setConnectTimeout(20 * 1000);
        conn.setUseCaches(false);
        conn.setRequestProperty("User-Agent", "GatewayClient/" + this.getVersionName() + " (Android " + this.getOsVersion() + ")");
        conn.setRequestProperty("Connection", "Close");
        conn.connect();
        LogUtils.debug(TAG, "Http getWithJosn ResponseCode : " + conn.getResponseCode());
        // Non-200 replies throw with the status code, which ConfigManager turns into specific
        // texts for 400, 403 and 500.
        int i = conn.getResponseCode();
        if (i != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new HttpException("RESPONSE_FAILURE_MSG", conn.getResponseCode());
        }
        String type = conn.getHeaderField("Content-Type");
        LogUtils.debug(TAG, "Http Content-Type :" + type);

        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line = null;
        StringBuilder data = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            data.append(line);
        }
        LogUtils.debug(TAG, "Http response body : " + data.toString());
        reader.close();
        conn.disconnect();
        return data;
    }

    /**
     * 以json形式请求
     *
     * @param tablename   表名称
     * @param url         gataway地址
     * @param typerequest 请求类型，为空时为get
     * @param valueFields 键值对
     * @return 网关返回数据
     */
    public Map queryMapByType(String tablename, String url, String typerequest, Map valueFields) throws PackageManager.NameNotFoundException, HttpException, IOException, JSONException {
        String nid = getNidAddress();
        if (nid == null || "".equals(nid)) {
            throw new HttpException("local_nid_irregular", localNidErrorCode);
        }
        StringBuilder data = new StringBuilder();
        // The query order is nid, the optional table, type (get when null or blank), then each
        // field as key=value, for example nid=a@gw&table=eps&type=get&k=v.
        data.append("nid=" + nid);

        if (tablename != null && !"".equals(tablename)) {
            data.append("&table=" + tablename);
        }

        if (typerequest != null && !"".equals(typerequest.trim())) {

            data.append("&type=" + typerequest);
        } else {
            data.append("&type=get");
        }

        if (valueFields != null) {
            for (Object entry : valueFields.entrySet()) {
                data.append("&");
                data.append(((Map.Entry<String, String>) entry).getKey());
                data.append("=");
                data.append(((Map.Entry<String, String>) entry).getValue());
            }
        }

        StringBuilder callBack = getWithJson(url, data.toString());

        Map<String, String> buffer = new HashMap<String, String>();
        JSONObject object = new JSONObject(callBack.toString());
        // The reply must contain tablename as a key; otherwise an HttpException with the default
        // code -1 is thrown.
        if (!object.has(tablename)) {
            throw new HttpException();
        }
        // Counts the top-level keys to choose the shape of the result.
        int size = 0;
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            it.next();
            size++;
        }

        // With one key, an object value is flattened to its own keys, so {"eps":{"a":1}} gives
        // {a="1"}. An array is kept as its JSON text under tablename, and any other value type
        // yields an empty map.
        if (size == 1) {
            Object value = object.get(tablename);
            if (value instanceof JSONObject) {
                JSONObject temp = object.getJSONObject(tablename);
                buffer.clear();
                for (Iterator<String> it = temp.keys(); it.hasNext(); ) {
                    String keyed = it.next();
                    buffer.put(keyed, temp.getString(keyed));
                }
            } else if (value instanceof JSONArray) {
                buffer.put(tablename, object.get(tablename).toString());
            }
        } else if (size > 1) {
            // With several keys, each top-level value is stored as its string form, with nested
            // objects kept as JSON text.
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                buffer.put(key, object.get(key).toString());
            }
        } else {
            throw new HttpException(callBack.toString());
        }

        return buffer;
    }

    /**
     * 请求网关
     *
     * @param tablename   表名称
     * @param url         网关URL
     * @param valueFields 键值对
     * @return gataway返回的结果键值对
     */
    public Map queryMap(String tablename, String url, Map valueFields) throws PackageManager.NameNotFoundException, HttpException, IOException, JSONException {
        // A null type makes queryMapByType send type=get.
        return queryMapByType(tablename, url, null, valueFields);
    }

    /**
     * 以带有Table指定的类型发送请求
     *
     * @param tableName     表名称
     * @param requestType   请求类型
     * @param gatewayUrl    网关URL
     * @param requestFields 传递参数
     * @return 网关返回的Response
     */
    public StringBuilder requestWithTable(String tableName, String requestType, String gatewayUrl, Map requestFields) throws PackageManager.NameNotFoundException, HttpException, IOException {
        String nid = getNidAddress();
        // 获取本地NID
        if (nid == null || "".equals(nid)) {
            throw new HttpException("local_nid_irregular", localNidErrorCode);
        }
        StringBuilder data = new StringBuilder();
        data.append("nid=" + nid);


        if (tableName != null && !"".equals(tableName)) {

            data.append("&table=" + tableName);
        }

        // Unlike queryMapByType there is no default here; requestType is appended as given.
        data.append("&type=" + requestType);

        if (requestFields != null) {
            for (String key : (Set<String>) requestFields.keySet()) {
                data.append("&" + key + "=" + (String) requestFields.get(key));
            }
        }

        // The raw body is returned unparsed, so callers handle the JSON themselves.
        StringBuilder data_buffer = getWithJson(gatewayUrl, data.toString());

        return data_buffer;
    }

    /**
     * Only chooses the type=get or type=set parameter in requestGateway; the HTTP verb is GET
     * either way.
     */
    public enum HttpMethod {
        /**
         * 获取数据
         */
        Get,
        /**
         * 写数据
         */
        Set
    }
}
