/*
 * Runs an HTTP call off the main thread. requestAsync builds a one-shot AsyncTask that calls
 * HttpManager.executeRequest in doInBackground and wraps either the returned body or the thrown
 * SdkException in an AsyncResult. onPostExecute then hands that result to the caller's
 * RequestCallback. A new task is created for each call because an AsyncTask instance can be
 * executed only once.
 */
package com.synelix.sdk.network;

import android.os.AsyncTask;

import com.synelix.sdk.core.HeaderList;
import com.synelix.sdk.error.SdkException;

/**
 * 描述: 请求工具类.
 * 
 */
public class AsyncRequester {

	private static class RequestTask extends AsyncTask<Void, Void, AsyncResult<String>> {
		
		private final String url;
		
		private final HeaderList params;
		
		private final String method;
		
		private final RequestCallback listener;
		
		/**
		 * 是否加密请求数据.
		 */
		private final boolean encrypt;

		/**
		 * @param url		请求地址(如果是Get请求，需要带参数).
		 * @param params	post调用的请求消息数据.
		 * @param method	Http请求方法,包含（GET,POST,DELETE）三种类型.
		 * @param encrypt	是否加密.
		 * @param listener	返回结果回调.
		 */
		public RequestTask(String url, HeaderList params, String method,boolean encrypt,
				RequestCallback listener) {
			super();
			this.url = url;
			this.params = params;
			this.method = method;
			this.listener = listener;
			this.encrypt = encrypt;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(AsyncResult<String> result) {
			deliverResult(result);
		}

		/**
		 * Only SdkException becomes an error result; any other exception thrown here escapes
		 * doInBackground and never reaches onFailure.
		 */
		protected AsyncResult<String> doRequest(Void... unused) {
			AsyncResult<String> result;
			try {
				// 执行同步的请求
				String value = HttpManager.executeRequest(url, method, params, encrypt);
				result = new AsyncResult<String>(value);
			} catch (SdkException e) {
				// 处理同步请求异常
				e.printStackTrace();
				com.synelix.sdk.log.Logger.error("ECSDK.AsyncECRequestRunner","doRequestUrl error : " + e.getMessage());
				result = new AsyncResult<String>(e);
			}
			return result;
		}
		
		/**
		 * Runs on the main thread, and the listener must be non-null. Only the error field decides
		 * the branch, so a success with a null body still goes to onSuccess.
		 */
		protected void deliverResult(AsyncResult<String> result) {
			super.onPostExecute(result);
			SdkException ex = result.getError();
			// 如果异常回调onFailure
			if (ex != null) {
				listener.onFailure(ex);
			} else {
				// 如果正常回调onSuccess
				listener.onSuccess(result.getValue());
			}
		}

		@Override
		protected AsyncResult<String> doInBackground(Void... params) {
			return doRequest(params);
		}
	}

	/**
	 * 描述: 异步请求结果对象.
	 */
	private static class AsyncResult<T> {
		/**
		 * Each constructor sets exactly one of value or error, so getError returning null marks a
		 * success.
		 */
		private T value;

		private SdkException error;

		public AsyncResult(T value) {
			this.value = value;
		}

		public AsyncResult(SdkException error) {
			this.error = error;
		}

		/**
		 * 返回结果.
		 * @return : T
		
		 */
		public T getValue() {
			return value;
		}

		/**
		 * 异常结果对象(如果有异常，返回异常信息).
		 * @return
		
		 */
		public SdkException getError() {
			return error;
		}
	}



	/**
	 * @param url		请求地址(如果是Get请求，需要带参数).
	 * @param params	post调用的请求消息数据.
	 * @param method	Http请求方法,包含（GET,POST,DELETE）三种类型.
	 * @param encrypt	是否加密.
	 * @param listener	返回结果回调.
	 */
	public static void requestAsync(String url, HeaderList params, String method,boolean encrypt,RequestCallback listener) {
		// The single null Void element is never read, since doRequest ignores its arguments.
		new RequestTask(url, params, method, encrypt, listener).execute(new Void[1]);
	}

}
