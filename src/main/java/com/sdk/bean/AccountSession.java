/*
 * Mutable holder for a signed-in account's identifiers, access and refresh tokens, status, expiry,
 * binding state and area, each read and written through plain getters and setters. The nested
 * LoginType enum lists the login methods, each with a string value. The object has no validation,
 * so any field may stay null or zero until it is set.
 */
package com.sdk.bean;

/**
 * App用户实体对象
 */
public class AccountSession {
	/**
	 * Each constant keeps only its string, returned by getValue(). The int argument is accepted by
	 * the constructor but not stored.
	 */
	public enum LoginType {
		PLAT("plat", 1), GOOGLE("google", 2), FACEBOOK("facebook", 3),

		AUTOLOGIN("autoLogin",4);
		private String value;

		LoginType(String value, int v) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	// 用户一般账号
	private String gameAccount;
	// 用户渠道标识
	private String userChan;
	// androidid
	private String androidId;
	private String accessToken;
	private String refreshToken;
	// 用户状态
	private Integer status;
	// 用户有效时间
	private int expiresIn;
	// 是否已经绑定
	private Integer isBound;

	// 用户地区代号
	private String area;

	public String getAccessToken() {
		return accessToken;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getArea() {
		return area;
	}

	/**
	 * A primitive int, so it reads 0 when never set, while status and isBound are Integer and read
	 * null.
	 */
	public int getExpiresIn() {
		return expiresIn;
	}

	public String getGameAccount() {
		return gameAccount;
	}

	public Integer getIsBound() {
		return isBound;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public Integer getStatus() {
		return status;
	}

	public String getUserChan() {
		return userChan;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setGameAccount(String gameAccount) {
		this.gameAccount = gameAccount;
	}

	public void setIsBound(Integer isBound) {
		this.isBound = isBound;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setUserChan(String userChan) {
		this.userChan = userChan;
	}

	@Override
	public String toString() {
		// Only gameAccount is returned, so an account without one prints as null in string
		// concatenation.
		return this.gameAccount;
	}
}
