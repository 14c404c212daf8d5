/*
 * Groups HTTP client error statuses 401 through 408 and server status 501 as named static ints;
 * the fields are not final, so assignments elsewhere can change them.
 */
package com.synelix.sdk.network;

public class ErrorCodes {

	public static class HttpErrorCodes {
		public static int unauthorized = 401;
		public static int paymentRequired = 402;
		public static int forbidden = 403;
		public static int notFound = 404;
		public static int methodNotAllowed = 405;
		public static int notAcceptable = 406;
		public static int proxyAuthRequired = 407;
		public static int requestTimeout = 408;
		
	}
	
	public static class ServerErrorCodes {
		public static int notImplemented = 501;
	}
}
