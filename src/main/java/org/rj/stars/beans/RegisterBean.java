/*
 * Collects the fields of a sign-up request: profile data, phone and password, plus zone, code and
 * invitation code strings. Values can be filled through the ordinary setters or through the nested
 * Builder, which assigns the fields directly and returns itself so calls can be chained. Birthday
 * stays an unparsed string and gender is held as the Gender enum, so no date or format checks
 * happen here.
 */
package org.rj.stars.beans;

import org.rj.stars.utils.Gender;

public class RegisterBean {
	private String nickname;
	private String avatar;
	private Gender gender;
	private String birthday;
	private String phone;
	private String password;
	private String zone;
	private String code;
	private String invitation_code;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickName) {
		this.nickname = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public void setInvitation_code(String invitation_code) {
		this.invitation_code = invitation_code;
	}

	@Override
	public String toString() {
		// Leaves out zone, code and invitation_code, and prints the phone value under the label
		// userName.
		return "UserBean{" +
				", nickName='" + nickname + '\'' +
				", avatar='" + avatar + '\'' +
				", gender=" + gender +
				", birthday=" + birthday +
				", userName='" + phone + '\'' +
				", password='" + password + '\'' +
				'}';
	}

	/**
	 * Wraps one RegisterBean created in the constructor; build returns that same instance every
	 * time, so setters called after build still change the object already handed out.
	 */
	public static class Builder {
		private RegisterBean userBean;

		/**
		 * The target object exists from the start, so build with no setters called yields a bean
		 * whose fields are all null.
		 */
		public Builder() {
			userBean = new RegisterBean();
		}

		public RegisterBean build() {
			return userBean;
		}

		public Builder setNickname(String nickName) {
			userBean.nickname = nickName;
			return this;
		}

		public Builder setAvatar(String avatar) {
			userBean.avatar = avatar;
			return this;
		}

		public Builder setGender(Gender gender) {
			userBean.gender = gender;
			return this;
		}

		public Builder setBirthday(String birthday) {
			userBean.birthday = birthday;
			return this;
		}

		public Builder setPhone(String phone) {
			userBean.phone = phone;
			return this;
		}

		public Builder setPassword(String password) {
			userBean.password = password;
			return this;
		}

		public Builder setZone(String zone) {
			userBean.zone = zone;
			return this;
		}

		public Builder setCode(String code) {
			userBean.code = code;
			return this;
		}
		
		/**
		 * Named setInvitedCode here, but it fills invitation_code, the field that
		 * getInvitation_code returns.
		 */
		public Builder setInvitedCode(String code) {
			userBean.invitation_code = code;
			return this;
		}
	}

}
