/*
 * Holds a user profile: the profile fields plus a type, two ranks, popularity, friend and fan
 * counts, and an IM client id. It can render itself as a log string, a small JSON object or an
 * Android Parcel. writeToParcel and the protected Parcel constructor must list the fifteen fields
 * in the same order, and CREATOR calls that constructor when Android rebuilds an instance. Enum
 * fields travel as their ordinal, with -1 standing for null.
 */
package com.ralsania.lib.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsania.lib.utils.Gender;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBeanNew implements Parcelable{
	/**
	 * These eight profile fields have package access, so other classes in this package can reach
	 * them directly; the builder still goes through the setters.
	 */
	int id;
	String nickname;
	String avatar;
	String local_city;
	Gender gender;
	String career;
	String company;
	String birthday;

	/**
	 * These fields are private and reachable only through accessors; the builder sets none of
	 * them.
	 */
	private UserType type;
	private int sRank;
	private int tRank;
	private int popularity;
	private int friends;
	private int fans_count;
	private String im_client_id;

	public int gettRank() {
		return tRank;
	}

	public void settRank(int tRank) {
		this.tRank = tRank;
	}

	public int getsRank() {
		return sRank;
	}

	public void setsRank(int sRank) {
		this.sRank = sRank;
	}

	public UserBeanNew() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLocal_city() {
		return local_city;
	}

	public void setLocal_city(String local_city) {
		this.local_city = local_city;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public UserType getType() {
		return type;
	}

	public void setType(UserType type) {
		this.type = type;
	}

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public String getIm_client_id() {
        return im_client_id;
    }

    public void setIm_client_id(String im_client_id) {
        this.im_client_id = im_client_id;
    }

    @Override
    public String toString() {
        // Lists every field, printing nulls as the word null, under the label UserBean.
        return "UserBean{" +
                "id=" + id +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", local_city='" + local_city + '\'' +
                ", gender=" + gender +
                ", career='" + career + '\'' +
                ", company='" + company + '\'' +
                ", birthday='" + birthday + '\'' +
                ", type=" + type +
                ", sRank=" + sRank +
                ", tRank=" + tRank +
                ", popularity=" + popularity +
                ", friends=" + friends +
                ", fans_count=" + fans_count +
                ", im_client_id='" + im_client_id + '\'' +
                '}';
    }

    /**
     * User id, avatar and nickname as JSON
     *
     * @throws org.json.JSONException
     */
    public JSONObject toJsonObject() throws JSONException {
        // org.json's put removes a key whose value is null, so a user with no avatar yields only
        // id and nickname, for example {"id":7,"nickname":"a"}.
        JSONObject json = new JSONObject()
                .put("id", id)
                .put("avatar", avatar)
                .put("nickname", nickname);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.local_city);
        // -1 marks a null gender; any other value is the constant's ordinal, so both sides must
        // use the same Gender constant order.
        dest.writeInt(this.gender == null ? -1 : this.gender.ordinal());
        dest.writeString(this.career);
        dest.writeString(this.company);
        dest.writeString(this.birthday);
        // Uses the same scheme as gender: -1 for null, otherwise the UserType ordinal.
        dest.writeInt(this.type != null ? this.type.ordinal() : -1);
        dest.writeInt(this.sRank);
        dest.writeInt(this.tRank);
        dest.writeInt(this.popularity);
        dest.writeInt(this.friends);
        dest.writeInt(this.fans_count);
        dest.writeString(this.im_client_id);
    }

    /**
     * Reads in exactly the order writeToParcel writes. It is protected, so code outside the
     * package and subclasses gets instances from CREATOR.
     */
    protected UserBeanNew(Parcel in) {
        this.id = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.local_city = in.readString();
        int tmpGender = in.readInt();
        // Reverses the -1 encoding: a stored 2 becomes Gender.values()[2], and a value outside the
        // constant range throws ArrayIndexOutOfBoundsException.
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.career = in.readString();
        this.company = in.readString();
        this.birthday = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : UserType.values()[tmpType];
        this.sRank = in.readInt();
        this.tRank = in.readInt();
        this.popularity = in.readInt();
        this.friends = in.readInt();
        this.fans_count = in.readInt();
        this.im_client_id = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a user and newArray to size typed arrays of them.
     */
    public static final Creator<UserBeanNew> CREATOR = new Creator<UserBeanNew>() {
        @Override
        public UserBeanNew createFromParcel(Parcel source) {
            return new UserBeanNew(source);
        }

        @Override
        public UserBeanNew[] newArray(int size) {
            return new UserBeanNew[size];
        }
    };
}
