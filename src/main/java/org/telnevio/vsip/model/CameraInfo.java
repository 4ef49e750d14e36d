/*
 * Holds one camera's settings and moves them between Android components through Parcel or Java
 * serialization. The settings are an id, an index, a type and connection details. getNextDefaultId
 * and initAnDefaultId pick the lowest free id from DefaultStartId upward among a given list.
 * Equality and hashing cover all eight fields, so two entries with the same id but different
 * settings are not equal.
 */
package org.telnevio.vsip.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CameraInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 67902470535974672L;

	public static final int DefaultStartId = 100;

	/**
	 * Stays Integer.MAX_VALUE until a constructor taking an id, copyFrom, readFromParcel or
	 * initAnDefaultId sets it.
	 */
	public int id = Integer.MAX_VALUE;

	public int index = 0;

	public CameraType type = CameraType.inner;

	public String name = "";

	public String ip = "";

	public int port = 0;

	public String userName = "";

	public String password = "";

	public static final Parcelable.Creator<CameraInfo> CREATOR = new Parcelable.Creator<CameraInfo>() {
		@Override
		public CameraInfo createFromParcel(Parcel source) {
			return new CameraInfo(source);
		}

		@Override
		public CameraInfo[] newArray(int size) {
			return new CameraInfo[size];
		}
	};

	public CameraInfo() {
	}

	public CameraInfo(int id, CameraType type) {
		this.id = id;
		this.type = type;
	}

	public CameraInfo(int index, CameraType type, String name) {
		this.index = index;
		this.type = type;
		this.name = name;
	}

	public CameraInfo(CameraType type, String name) {
		this.type = type;

		this.name = name;
	}

	public CameraInfo(int index, CameraType type, String name, String ip, int port, String userName, String password) {
		this.index = index;
		this.type = type;
		this.name = name;

		this.ip = ip;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	public CameraInfo(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * The scan restarts after each increment and stops only after a full pass with no match. For
	 * ids 100, 101 and 103 the result is 102. An empty list gives 100, and a null list throws
	 * NullPointerException.
	 */
	public static int getNextDefaultId(ArrayList<CameraInfo> list) {
		int id = DefaultStartId;
		ArrayList<CameraInfo> temp = list;

		// Find the smallest id from DefaultStartId upwards not used in the list
		boolean bIsOk = false;
		while (!bIsOk) {
			bIsOk = true;

			int size = temp.size();
			for (int i = 0; i < size; i++) {
				if (id == temp.get(i).id) {
					id++;
					bIsOk = false;
					break;
				}
			}
		}

		return id;
	}

	/**
	 * Copies field values, so the string fields end up referencing the same immutable String
	 * objects; a null source leaves this object unchanged and returns false.
	 */
	public boolean copyFrom(CameraInfo info) {
		if (info == null) {
			return false;
		} else {
			this.id = info.id;
			this.index = info.index;

			this.name = info.name;
			this.type = info.type;

			this.ip = info.ip;
			this.port = info.port;
			this.userName = info.userName;
			this.password = info.password;
		}

		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		CameraInfo other = (CameraInfo) obj;
		if (id != other.id)
			return false;
		if (index != other.index)
			return false;
		if (ip == null) {
			if (other.ip != null)
				return false;
		} else if (!ip.equals(other.ip)) {
			return false;
		}

		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name)) {
			return false;
		}

		if (password == null) {
			if (other.password != null)
				return false;
		} else if (!password.equals(other.password)) {
			return false;
		}

		if (port != other.port)
			return false;
		if (type != other.type) {
			return false;
		}
		if (userName == null) {
			if (other.userName != null)
				return false;
		} else if (!userName.equals(other.userName)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result + index;

		result = prime * result + ((ip == null) ? 0 : ip.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((password == null) ? 0 : password.hashCode());
		result = prime * result + port;
		// Enum hashCode is identity-based, so this value can differ between processes, although
		// equal objects agree within one process.
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	public void initAnDefaultId(ArrayList<CameraInfo> list) {
		id = getNextDefaultId(list);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. The type travels as its
	 * swigValue, and an unknown code makes CameraType.swigToEnum throw IllegalArgumentException.
	 */
	protected void readFromParcel(Parcel parcel) {
		id = parcel.readInt();
		index = parcel.readInt();

		type = CameraType.swigToEnum(parcel.readInt());
		name = parcel.readString();

		ip = parcel.readString();
		port = parcel.readInt();
		userName = parcel.readString();
		password = parcel.readString();
	}

	@Override
	public String toString() {
		return "CameraInfo [id=" + id + ", index=" + index + ", type=" + type + ", name=" + name + ", ip=" + ip
				+ ", port=" + port + ", userName=" + userName + ", password=" + password + "]";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeInt(index);

		// A null type throws NullPointerException here, since its swigValue is written
		// unconditionally.
		parcel.writeInt(type.swigValue());
		parcel.writeString(name);

		parcel.writeString(ip);
		parcel.writeInt(port);
		parcel.writeString(userName);
		parcel.writeString(password);
	}

}
