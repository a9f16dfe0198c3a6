/*
 * Holds one student's attendance entry as six strings that can be passed between Android
 * components as a Parcelable. writeToParcel and readFromParcel must use the same field order, and
 * that order is not the declaration order: StudentName comes fourth, before the two daily
 * attendance ids.
 */
package com.taltalio.worker;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceDetails implements Parcelable {

	String Attendance;
	String EnrolmentNo;
	String StudentID;
    String DailyAttandanceID;
    String DailyAttandanceDetailID;
    String StudentName;

	public void setAttendance(String Attendance) {
		this.Attendance = Attendance;
	}

    public void setEnrolmentNo(String EnrolmentNo)
    {
        this.EnrolmentNo = EnrolmentNo;
    }

    public void setStudentID(String StudentID)
    {
        this.StudentID = StudentID;
    }

    public void setDailyAttandanceID(String DailyAttandanceID)
    {
        this.DailyAttandanceID = DailyAttandanceID;
    }

    public void setStudentName(String StudentName)
    {
        this.StudentName = StudentName;
    }

    public void setDailyAttandanceDetailID(String DailyAttandanceDetailID)
    {
        this.DailyAttandanceDetailID = DailyAttandanceDetailID;
    }

	public AttendanceDetails() {

	}

	/**
	 * Used by CREATOR to rebuild an object; fields are read in exactly the order writeToParcel
	 * wrote them.
	 */
	public AttendanceDetails(Parcel in) {
		readFromParcel(in);
	}

	public String getAttendance() {
		return Attendance;
	}

    public String getEnrolmentNo() { return EnrolmentNo; }

    public String getStudentID() { return StudentID; }

    public String getDailyAttandanceDetailID() {return DailyAttandanceDetailID; }

    public String getDailyAttandanceID() {return DailyAttandanceID; }

    public String getStudentName() {return StudentName; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel format. A new field must be added at the same position here and
		// in readFromParcel, or every later value lands in the wrong field.
		dest.writeString(Attendance);
        dest.writeString(EnrolmentNo);
        dest.writeString(StudentID);
        dest.writeString(StudentName);
        dest.writeString(DailyAttandanceID);
        dest.writeString(DailyAttandanceDetailID);
	}

	private void readFromParcel(Parcel in) {
		Attendance = in.readString();
        EnrolmentNo = in.readString();
        StudentID = in.readString();
        StudentName = in.readString();
        DailyAttandanceID = in.readString();
        DailyAttandanceDetailID = in.readString();
    }

	/**
	 * Required by Parcelable; newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public AttendanceDetails createFromParcel(Parcel in) {
			return new AttendanceDetails(in);
		}

		@Override
		public AttendanceDetails[] newArray(int size) {
			return new AttendanceDetails[size];
		}
	};

}
