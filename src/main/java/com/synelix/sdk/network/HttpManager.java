/*
 * Sends synchronous GET, POST and DELETE requests with Apache HttpClient and returns the response
 * body as a UTF-8 string. executeRequest gets a fresh client from buildClient on each call and
 * shapes the request from the HeaderList: a query string, a sig in the URL, or a form, encrypted
 * or multipart body. addAuthHeaders then adds the XML and Authorization headers, and readBody
 * reads the reply, unzipping it when gzip is declared. Non-200 statuses and failures surface as
 * CodedException or SdkException. The multipart boundary is generated once, at class load, and
 * shared by all requests.
 */
package com.synelix.sdk.network;

import android.text.TextUtils;

import com.synelix.sdk.common.KeyedCipher;
import com.synelix.sdk.common.ProxySettings;
import com.synelix.sdk.common.RequestEncoder;
import com.synelix.sdk.core.HeaderList;
import com.synelix.sdk.error.CodedException;
import com.synelix.sdk.error.SdkException;
import com.synelix.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpManager {

	/**Post提交文件资源，分隔符*/
	private static final String BOUNDARY = generateBoundary();

	/**
	 * Each multipart part starts with BOUNDARY_LINE; BOUNDARY_END closes the body and is written
	 * only by writeFile.
	 */
	private static final String BOUNDARY_LINE = "--" + BOUNDARY;

	private static final String BOUNDARY_END = "--" + BOUNDARY + "--";

	/**
	 * This stays 0 unless assigned, so buildClient registers https on port 8883.
	 */
	private static int sslPort = 0;

	/**
	 * 获取httpclient对象
	 * @return : HttpClient
	
	 */
	static HttpClient getClient() {
		
		// Each call builds a new client with its own connection manager.
		return HttpManager.buildClient();
	}

	/**
	 * 创建httpclient对象
	 * @return
	 */
	static HttpClient buildClient() {
		DefaultHttpClient httpclient = null;
		try {
			// The key store is empty, loaded with a null stream and password; the sockets
			// TlsSocketFactory returns come from its own default-initialized TLS context.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);


			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			BasicHttpParams params = new BasicHttpParams();
			// These 10-second values are overwritten below on the same params object, so the
			// client ends up with a 45 s connect timeout and a 30 s read timeout.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();

			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, sslPort <= 0 ? 8883 : sslPort)); 
			
			
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
			HttpConnectionParams.setConnectionTimeout(params, 45000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			httpclient = new DefaultHttpClient(manager, params);

		} catch (Exception e) {
			Logger.error("ECSDK.HttpManager", e.toString());
			// On any setup failure the client falls back to HttpClient defaults, without the
			// timeouts, schemes or TLS factory configured above.
			httpclient = new DefaultHttpClient();
		}
		return httpclient;
	}

	/**
	 * 执行同步请求操作（GET、POST、DELETE）.
	 * @param requestUrl: 请求的url.
	 * @param method     :请求方法.
	 * @param params	 :请求的参数.
	 * @param encrypt    :是否加密POST请求数据.
	 * @return			 :返回请求的结果.
	
	 */
	public static String executeRequest(String requestUrl, String method, HeaderList params,  boolean encrypt) throws SdkException {
		// Same as the full form, with no upload file.
		return executeRequest(requestUrl, method, params, null, encrypt);
	}

	/**
	 * 执行同步请求操作（GET、POST、DELETE）.
	 * @param requestUrl: 请求的url.
	 * @param method     :请求方法.
	 * @param params	 :请求的参数.
	 * @param outFile    :POST上传的文件路径，为空则不上传文件.
	 * @param encrypt    :是否加密POST请求数据.
	 * @return			 :返回请求的结果.
	
	 */
	public static String executeRequest(String requestUrl, String method, HeaderList params, String outFile, boolean encrypt) throws SdkException {

		try {
			// Get the client.
			HttpClient httpClient = getClient();
			// Method names are matched case-sensitively, and the request stays null for any method
			// other than DELETE, GET or POST.
			HttpUriRequest request = null;
			// add proxy status
			httpClient.getParams().setParameter("http.route.default-proxy",ProxySettings.getProxy());
			// Under GET request parameter is appended in the URL.
			if (method.equals("DELETE")) {
				
				request = new HttpDelete(requestUrl);
			} else if (method.equals("GET")) {
				// The query string is appended only when params holds more than one entry, after
				// '&' when the url already has a query.
				if (params.getCount() > 1) {
					requestUrl = requestUrl + (requestUrl.indexOf('?') < 0 ? "?" : "&") + RequestEncoder.toQueryString(params);
				}
				Logger.debug("ECSDK.HttpManager","doRequestUrl SDK request Url : \t\n" + requestUrl);
				request = new HttpGet(requestUrl);
			} else if(method.equals("POST")){
				// A sig entry is moved out of the parameters into the URL, so it is not sent in
				// the body; it is appended after '?' whatever the URL already holds.
				String sig = params.getValue("sig");
				if (!TextUtils.isEmpty(sig)) {
					params.removeHeader("sig");
					requestUrl = requestUrl + "?sig=" + sig;
				}
				Logger.debug("ECSDK.HttpManager","doRequestUrl SDK request Url : \t\n" + requestUrl);
				HttpPost httpPost = new HttpPost(requestUrl);
				request = httpPost;

				// In the form branch a content-type entry becomes the request header and is
				// removed before the body is encoded; in the multipart branch it stays and is
				// written as a form field.
				final String contentType = params.getValue("content-type");
					ByteArrayOutputStream os = new  ByteArrayOutputStream();
					// With a file path, every parameter becomes a form-data part, followed by the
					// file part and the closing boundary.
					if (!TextUtils.isEmpty(outFile)) {
						writeParams(os, params);
						httpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
						writeFile(os, outFile);
					} else {
							
							if (contentType != null) {
								params.removeHeader("content-type");
								httpPost.setHeader("Content-Type", contentType);
							} else {
								httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
							}
						
							// The body is encoded after sig and content-type were removed, so
							// neither of them reaches it.
							final String content = RequestEncoder.toBody(params);
							// When encrypting, the encoded body is encrypted with the secret_key
							// parameter, or with a fixed built-in key when that entry is absent,
							// and sent as Base64 text.
							if (encrypt) {
								String data = "";
								String secretKey = params.getValue("secret_key");
								if(secretKey != null){
									data = KeyedCipher.encryptToBase64(params.getValue("secret_key"),content);	
								}else{
									data = KeyedCipher.encryptToBase64("YOUR_DEFAULT_SECRET_KEY",content);	
								}
								os.write(data.getBytes("UTF-8"));
							} else {
								os.write(content.getBytes("UTF-8"));
							}
							
					}
					// 转换http post参数
					byte[] requestBody = os.toByteArray();
					os.close();
					// The whole body, file contents included, is buffered in memory before
					// sending.
					httpPost.setEntity(new ByteArrayEntity(requestBody));
			}

			// Applies to every method. When Authorization is present, setHeader replaces the
			// Content-Type chosen above with the XML type, except a multipart one.
			addAuthHeaders(params, request);

			HttpResponse httpResponse = httpClient.execute(request);
			final int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes, becomes a CodedException whose
			// message is the response body and whose code is the HTTP status, e.g. 404 with the
			// server's error text.
			if (httpStatusCode != 200) {
					throw new CodedException(readBody(httpResponse), httpStatusCode);
			}

			return readBody(httpResponse);
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is an IOException in HttpClient, so this catch must come
			// before the IOException one; placed after it, the code would not compile.
			throw new CodedException(e.getMessage(), 170001);
		} catch (IOException e) {
			throw new CodedException(e.getMessage(), 170002);
		} catch (SdkException e) {
			// SdkException passes through unchanged, including the CodedException for non-200
			// statuses and any failure while writing the multipart body.
			throw e;
		}catch (Exception e) {
			// Any other failure, such as a null method or null params, becomes a bare SdkException
			// without a message or cause.
			throw new SdkException();
		}
	}

	/**
	 * 添加消息头授权数据.
	 * @param params : 请求的参数.
	 * @param request	    :请求对象.
	
	 */
	private static void addAuthHeaders(HeaderList params, HttpUriRequest request) {
		// Does nothing unless the Authorization entry is non-empty, and then asks for an XML
		// response. A GET has no Content-Type yet, so it also gets the XML content type.
		if (TextUtils.isEmpty(params.getValue("Authorization"))) {
			return;
		}
		request.setHeader("Accept", "application/xml");
		Header contentType = request.getFirstHeader("Content-Type");
		if (contentType == null || !contentType.getValue().startsWith("multipart/")) {
			request.setHeader("Content-Type", "application/xml;charset=utf-8");
		}
		request.setHeader("Authorization" , params.getValue("Authorization"));
	}


	/**
	 *  写入请求资源.
	 * @param output:
	 * @param params:
	 * @throws SdkException: 
	
	 */
	private static void writeParams(OutputStream output, HeaderList params) throws SdkException {

		// Each parameter becomes one form-data part: a boundary line, a disposition naming the
		// field, a blank line, the value and a CRLF. The text is encoded with the platform default
		// charset, not UTF-8.
		for (int i=0;i<params.getCount();i++) {
			final String name = params.getName(i);
			StringBuilder builder = new StringBuilder(10);
			builder.setLength(0);
			builder.append(BOUNDARY_LINE).append("\r\n");
			builder.append("content-disposition: form-data; name=\"").append(name).append("\"\r\n\r\n");
			builder.append(params.getValue(name)).append("\r\n");
			final byte[] bytes = builder.toString().getBytes();
			try {
				output.write(bytes);
			} catch (IOException e) {
				throw new SdkException(e);
			}
		}
	}

	/**
	 * 写入请求文件资源.
	 * @param output:
	 * @param filePath:
	 * @throws SdkException: 
	
	 */
	private static void writeFile(OutputStream output, String filePath) throws SdkException {
		// A null path writes nothing, which leaves the body without its closing boundary.
		if (filePath == null) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		// The part header always uses field name pic, file name news_image and type image/png,
		// whatever the file holds.
		builder.append(BOUNDARY_LINE).append("\r\n");
		// disposition
		builder.append("Content-Disposition: form-data; name=\"pic\"; filename=\"").append("news_image").append("\"\r\n");
		// content type
		builder.append("Content-Type: ").append("image/png").append("\r\n\r\n");
		final byte[] bytes = builder.toString().getBytes();
		InputStream input = null;
		try {
			output.write(bytes);
			input = new FileInputStream(filePath);
			// write file buffer
			final byte[] buffer = new byte[51200];
			int amount;
			// The file is copied in 51200-byte chunks, writing only as many bytes as each read
			// returned.
			while ((amount = input.read(buffer)) != -1) {
				output.write(buffer, 0, amount);
			}

			// One CRLF ends the file data, and another precedes the closing boundary.
			output.write("\r\n".getBytes());
			output.write(("\r\n" + BOUNDARY_END).getBytes());
		} catch (IOException e) {
			throw new SdkException(e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// A failure while closing the file is also reported as SdkException.
					throw new SdkException(e);
				}
			}
		}
	}
	/**
	 * 读取响应内容.
	 * @param response: 结果流
	 * @return : 返回字符串
	
	 */
	private static String readBody(HttpResponse response) {

		HttpEntity responseEntity = response.getEntity();
		// The body stays empty if reading fails, because the catches below ignore
		// IllegalStateException and IOException.
		String body = "";
		try {
			InputStream input = responseEntity.getContent();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// Content-Encoding is matched case-insensitively by substring, so a value such as
			// x-gzip is unzipped too.
			if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
				input = new GZIPInputStream(input);
			}
			byte[] buffer = new byte[512];
			int amount;
			while ((amount = input.read(buffer)) != -1) {
				output.write(buffer, 0, amount);
			}
			// Bytes are decoded as UTF-8 whatever charset the response declares.
			body = new String(output.toByteArray(), "UTF-8");
			Logger.debug("ECSDK.HttpManager","Response body :\r\n" + body + "\r\n");
		} catch (java.lang.IllegalStateException e) {

		} catch (IOException e) {

		}
		return body;
	}
	
	
	
	
	/*
	 * 使用系统默认证书校验的TLS套接字工厂
	 */
	static class TlsSocketFactory extends SSLSocketFactory {
		/**
		 * Each factory instance gets its own context; init with nulls makes it use the JSSE
		 * default key managers, trust managers and random source.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// 使用系统默认的TrustManager校验服务端证书
			sslContext.init(null, null, null);
		}

		/**
		 * Wraps an existing connected socket, as when tunnelling through a proxy, using this
		 * factory's TLS context, and checks the host name as the base factory does.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// verify throws IOException when the name does not match, so a socket is returned only
			// for a matching host.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket from the same context, which HttpClient connects
			// later.
			return sslContext.getSocketFactory().createSocket();
		}
	}
	
	/**
	 * 生成分隔符
	 * @return
	 */
	 static String generateBoundary() {
		// Builds 11 characters from the current time plus 1 to 11, choosing by remainder modulo 3.
		// For example, t1 = 1000 gives remainder 1, and 1000 % 26 = 12 becomes 12 + 65 = 77, the
		// letter 'M'.
		StringBuffer buffer = new StringBuffer();
		for (int i = 1; i < 12; i++) {
			long t1 = System.currentTimeMillis() + i;
			if (t1 % 3 == 0) {
				buffer.append((char) t1 % 9);
			} else if (t1 % 3 == 1) {
				buffer.append((char) (t1 % 26 + 65));
			} else {
				buffer.append((char) (t1 % 26 + 97));
			}
		}
		return buffer.toString();
	}
}
