/*
 * Holds the login data that ECDeviceImpl.login passes on. The five constructor values are final,
 * while resourceId can be set later.
 */
package com.synelix.sdk.core.setup;

/**
 * 帐号信息: 软交换服务地址(host:port)、主帐号、VoIP帐号与密码.
 */
public class AccountConfig {
	private final String server;
	private final String accountSid;
	private final String authToken;
	private final String voipAccount;
	private final String voipPassword;
	/**
	 * Null until setResourceId is called.
	 */
	private String resourceId;
	private String validate;

	public AccountConfig(String server, String accountSid, String authToken, String voipAccount, String voipPassword) {
		this.server = server;
		this.accountSid = accountSid;
		this.authToken = authToken;
		this.voipAccount = voipAccount;
		this.voipPassword = voipPassword;
	}

	/**
	 * 服务根地址, 不带结尾的斜杠.
	 */
	public String getBaseUrl(String scheme) {
		return scheme + "://" + server;
	}

	public String getAccountSid() {
		return accountSid;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public String getVoipPassword() {
		return voipPassword;
	}

	public String getResourceId() {
		return resourceId;
	}

	/**
	 * 设置资源id后, 软交换请求改为加密的POST并校验VoIP密码.
	 */
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getValidate() {
		return validate;
	}
}
