/*
 * Downloads one configuration file for a gateway on a worker thread. It builds a query from an
 * optional hash, the NID passed through o.c and the XMPP ticket, reads the whole body into a
 * StringWriter, and hands it to EventDispatcher2 together with the NID and URL. Any failure is
 * turned into a message instead, through ConfigManager.getErrorMessage for an HttpException or
 * unknown_error otherwise, and is dispatched against the same NID and URL.
 */
package com.sn.shome.lib.config.task;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.config.ConfigManager;
import com.sn.shome.lib.config.ConfigTask;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.http.HttpException;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.g.o;

/**
 * 获取文件配置信息任务类
 */
public class FileConfigTask extends ConfigTask {
		private final static String TAG = FileConfigTask.class.getCanonicalName();
		/**
		 * 服务类
		 */
		SmartService service = null;

		/**
		 * 文件URL地址
		 */
		private String url = null;

		/**
		 * 网关NID
		 */
		private String nid = null;

		/**
		 * 文件的哈希值
		 */
		private String hash = null;

		/**
		 * 配置管理类
		 */
		private ConfigManager manager=null;
		
		/**
		 * 缓冲字符串对象
		 */
		private StringWriter responseBody=null;
		
		/**
		 * 构造方法
		 */
		public FileConfigTask(ConfigManager manager,String url, String hash, String nid) {
			super();
			this.service=manager.getService();
			this.manager=manager;
			this.url = url;
			this.hash = hash;
			this.nid = nid;
		}

		/**
		 * 根据票据获取文件配置信息
		 */
		@SuppressWarnings("deprecation")
		private void fetchWithTicket() throws HttpException, IOException {
			// The query keeps the order hash, nid, ticket, and each earlier pair ends with "&" so
			// the ticket comes last. For example it reads ?hash=H&nid=N&ticket=T, or
			// ?nid=N&ticket=T when hash is null.
			StringBuffer paramsBuffer = new StringBuffer();
			paramsBuffer.append("?");
			
			//指定哈希值
			if (hash != null)
				paramsBuffer.append("hash=").append(hash).append("&");
			
			//添加NID
			paramsBuffer.append("nid=")
				.append(o.c(this.nid))
					.append("&");

			// 尝试去获取网关Ticket
			String ticket = XmppManager.getInstance(service).getTicket();
			// Without a ticket no request is sent. A sync is started, and the exception, carrying
			// the default code -1, reaches run() and becomes the link-error message.
			if (ticket == null) {
				// 未获取到Ticket，则触发同步后抛出异常
				XmppManager.getInstance(service).syncData();
				throw new HttpException("Ticket is null");
			}
			paramsBuffer.append("ticket=");
			paramsBuffer.append(ticket);

			// 日志中隐藏票据
			LogUtils.debug(TAG, "Get File : " + this.url + paramsBuffer.toString().replace("ticket=" + ticket, "ticket=***"));
			//下载内容
			downloadContent(this.url + paramsBuffer.toString());
			
		}
		
		
		/**
		 * 获取内容
		 */
		private void downloadContent(String urlAddress) throws HttpException,
		IOException {
			URL url = new URL(urlAddress);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// Reading the response code performs the request. Only 200 is accepted; any other code
			// raises an HttpException carrying that code.
			int responseCode = urlConnection.getResponseCode();

			if (responseCode != 200) {
				throw new HttpException("Http Fail", responseCode);
			}
			InputStream inputStream = urlConnection.getInputStream();

			BufferedReader bufreader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			StringBuffer responseText=new StringBuffer();
			// responseBody is replaced on every download and read by run() after fetchWithTicket
			// returns. Lines are rejoined with the platform line separator, so the server's own
			// line endings are not kept and a trailing separator is added.
			responseBody=new StringWriter();
			BufferedWriter out = new BufferedWriter(responseBody);
			
			while ( (line = bufreader.readLine()) != null) {
				out.write(line);
				out.newLine();
			}
			out.close();
			LogUtils.debug(TAG, responseBody.toString());
			
		}


		/**
		 * 封装run()方法，进行发送HTTP请求任务
		 */
		@Override
		public void run() {

			LogUtils.debug(TAG, "GetSmartConfFile.run");

			try{
				fetchWithTicket();
				EventDispatcher2.getInstance().notifyMessageStream(nid, this.url, responseBody);
				
			}catch (HttpException e) {
				//抛出异常
				e.printStackTrace();
				//Http响应失败
				if(e.getCode()==HttpURLConnection.HTTP_NO_CONTENT)
					LogUtils.debug(TAG, "XML User Conf File is exit!");
				//获取错误消息
				String err=manager.getErrorMessage(e);
				EventDispatcher2.getInstance().notifyMessageArgs(nid, this.url, err);
			
			} catch (Exception e) {
				//抛出异常
				e.printStackTrace();
				//未知错误
				EventDispatcher2.getInstance().notifyMessageArgs(nid, this.url, service.getResources().getString(Resources2.Strings.unknown_error));
			
			}

		}

	

}
