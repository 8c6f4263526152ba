package app.torlenix.congregation.controllers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section for SpawnActivity, sent as the intent extra "info": its type, its arguments and a tag
 * (the name of a pager).
 */
public class FragmentInfo implements Parcelable {
	public CongregationInterface.TabType tabType;
	public Bundle bundle;
	public String tag;

	public FragmentInfo() { }

	private FragmentInfo(Parcel in) {
		tabType = (CongregationInterface.TabType) in.readSerializable();
		bundle = in.readBundle(FragmentInfo.class.getClassLoader());
		tag = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(tabType);
		dest.writeBundle(bundle);
		dest.writeString(tag);
	}

	public static final Parcelable.Creator<FragmentInfo> CREATOR = new Parcelable.Creator<FragmentInfo>() {
		public FragmentInfo createFromParcel(Parcel in) {
			return new FragmentInfo(in);
		}

		public FragmentInfo[] newArray(int size) {
			return new FragmentInfo[size];
		}
	};
}
